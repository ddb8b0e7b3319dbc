// Stand-in for the maker's io.promind library (not available).
package io.promind.logging.model;

public enum Status {
	UNDEFINED, SUCCESS
}
