package com.garvitro.rxtab.util;

/**
 * Undoes CSV quoting still left in fields after parsing, e.g. a field saved already quoted by a
 * spreadsheet: "\"a \"\"b\"\"\"" becomes "a \"b\"".
 */
public final class CSVHelper {

	private CSVHelper() {
	}

	/**
	 * Changes the row in place and returns it; null fields stay null.
	 */
	public static String[] unEscape(String[] row) {
		for (int i = 0; i < row.length; i++) {
			String value = row[i] == null ? null : row[i].trim();
			if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1).replace("\"\"", "\"");
			}
			row[i] = value;
		}
		return row;
	}
}
