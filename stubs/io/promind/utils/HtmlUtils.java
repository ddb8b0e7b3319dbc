// Stand-in for the maker's io.promind library (not available): HTML entity escaping.
package io.promind.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class HtmlUtils {

	private static final Map<String, String> REPLACE_MAP = new LinkedHashMap<>();

	static {
		String[] entities = { "ä", "auml", "ö", "ouml", "ü", "uuml", "Ä", "Auml", "Ö", "Ouml", "Ü", "Uuml", "ß", "szlig", "é", "eacute", "è", "egrave",
				"à", "agrave", "ç", "ccedil", "€", "euro", "©", "copy", "\u00a0", "nbsp" };
		for (int i = 0; i < entities.length; i += 2) {
			REPLACE_MAP.put(entities[i], "&" + entities[i + 1] + ";");
		}
	}

	public static Map<String, String> getReplaceMap() {
		return REPLACE_MAP;
	}

	/** Escapes "&" and each character of the replace map; markup ("<", ">") stays. */
	public static String specialCharactersToHtml(String text) {
		String html = StringUtils.replace(text, "&", "&amp;");
		for (Map.Entry<String, String> entry : REPLACE_MAP.entrySet()) {
			html = StringUtils.replace(html, entry.getKey(), entry.getValue());
		}
		return html;
	}
}
