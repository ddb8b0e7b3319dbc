/*
 * Converts Creole-style text to HTML line by line, keeping at most one block (paragraph or list)
 * open. That block is closed whenever a blank line, raw HTML line, heading, rule or different
 * block kind arrives. inline applies link, bold, italic and line-break markup to paragraph text,
 * list items and heading titles. A null input returns null.
 */
package com.welvoza.adapter.converter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

/** Creole wiki markup to HTML; HTML in the text is kept as it is. */
@Component
public class SyntaxConverter {

	/**
	 * Group 1 is the run of equals signs that sets the heading level and trailing equals signs are
	 * dropped, so "== Title ==" becomes <h2>Title</h2>.
	 */
	private static final Pattern HEADING = Pattern.compile("(={1,6})\\s*(.*?)\\s*=*");

	public String convertInlineHtmlAndCreoleToHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder html = new StringBuilder();
		// The open block: "p", "ul", "ol" or none
		String open = null;
		for (String line : text.split("\\r?\\n")) {
			String trimmed = line.trim();
			Matcher heading = HEADING.matcher(trimmed);
			String block = trimmed.startsWith("* ") ? "ul" : trimmed.startsWith("# ") ? "ol" : "p";
			boolean htmlLine = trimmed.startsWith("<");
			// Consecutive plain lines stay in one <p>, joined by a newline; a "* " line after a
			// paragraph closes the <p> and opens a <ul>.
			if (trimmed.isEmpty() || htmlLine || heading.matches() || trimmed.equals("----") || !block.equals(open)) {
				close(html, open);
				open = null;
			}
			if (trimmed.isEmpty()) {
				continue;
			}
			if (htmlLine) {
				// Raw HTML lines are copied untrimmed and never wrapped in a block.
				html.append(line).append('\n');
			} else if (heading.matches()) {
				int level = heading.group(1).length();
				html.append("<h").append(level).append('>').append(inline(heading.group(2))).append("</h").append(level).append(">\n");
			} else if (trimmed.equals("----")) {
				html.append("<hr/>\n");
			} else {
				if (open == null) {
					html.append('<').append(block).append('>');
					open = block;
				} else if (block.equals("p")) {
					html.append('\n');
				}
				html.append(block.equals("p") ? inline(trimmed) : "<li>" + inline(trimmed.substring(2)) + "</li>");
			}
		}
		close(html, open);
		return html.toString().trim();
	}

	private static void close(StringBuilder html, String open) {
		if (open != null) {
			html.append("</").append(open).append(">\n");
		}
	}

	private static String inline(String text) {
		return text.replaceAll("\\[\\[([^|\\]]+)\\|([^\\]]+)]]", "<a href=\"$1\">$2</a>")
				.replaceAll("\\[\\[([^\\]]+)]]", "<a href=\"$1\">$1</a>")
				.replaceAll("\\*\\*(.+?)\\*\\*", "<strong>$1</strong>")
				.replaceAll("(?<!:)//(.+?)(?<!:)//", "<em>$1</em>")
				.replace("\\\\", "<br/>");
	}
}
