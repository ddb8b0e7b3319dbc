// Stand-in for the maker's io.promind library (not available): commons-lang3 plus the helpers the back end calls.
package io.promind.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {

	public static String getFirstNotEmpty(String[] values) {
		for (String value : values) {
			if (isNotEmpty(value)) {
				return value;
			}
		}
		return null;
	}

	public static String substringBetweenTrim(String text, String open, String close) {
		return trim(substringBetween(text, open, close));
	}

	/** Drops white space, control characters and what separates or quotes within an address list. */
	public static String removeAllInvalidChars(String text) {
		return text == null ? null : text.replaceAll("[\\s\\p{Cntrl}\u00a0<>()\",\\\\]", "");
	}

	/** "[c365:ID]", "c365:ID" and "ID" all give "ID". */
	public static String extractCockpitIdFromRefString(String ref) {
		String id = strip(ref, "[] ");
		return startsWith(id, "c365:") ? substringAfter(id, "c365:").trim() : id;
	}
}
