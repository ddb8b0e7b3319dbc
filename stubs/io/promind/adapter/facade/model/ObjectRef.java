// Stand-in for the maker's io.promind library (not available): a reference to an object by its URI.
package io.promind.adapter.facade.model;

public class ObjectRef {

	private final String uri;

	public ObjectRef(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}
}
