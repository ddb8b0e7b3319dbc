// Stand-in for the maker's io.promind library (not available): a call's result.
package io.promind.communication.facade.data;

public class CockpitRestResponse<T> {

	private T result;

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}
}
