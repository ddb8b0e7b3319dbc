// Stand-in for the maker's io.promind library (not available): a call's result and its status.
package io.promind.communication.facade;

import io.promind.logging.model.Status;

public class CockpitHttpResponse<T> {

	private T result;
	private Status status;

	public void setResult(T result, Status status) {
		this.result = result;
		this.status = status;
	}

	public T getResult() {
		return result;
	}

	public Status getStatus() {
		return status;
	}
}
