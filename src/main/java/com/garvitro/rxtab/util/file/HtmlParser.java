/*
 * Fills ${name} placeholders, where name is letters, digits, underscores or hyphens; names absent
 * from params become empty. For example, "Hi ${user}!" with user=Ann gives "Hi Ann!".
 */
package com.garvitro.rxtab.util.file;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlParser {
	private static final Pattern pattern = Pattern.compile("\\$\\{([\\w-]+)\\}");

	public static String parse(final String text, final Map<String, String> params) {
		final Matcher matcher = pattern.matcher(text);
		int dataStart = 0;
		final StringBuilder sb = new StringBuilder();
		while (matcher.find()) {
			final String param = matcher.group(1);
			String value = params.get(param);
			if (value == null) {
				value = "";
			}
			sb.append(text.substring(dataStart, matcher.start())).append(value);
			dataStart = matcher.end();
		}
		// Copies any text after the last placeholder.
		if (dataStart < text.length()) {
			sb.append(text.substring(dataStart));
		}
		return sb.toString();
	}

}
