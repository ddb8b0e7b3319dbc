// Stand-in for the maker's io.promind library (not available).
package io.promind.utils;

import java.util.Date;

public class DateUtils {

	public static Date now() {
		return new Date();
	}
}
