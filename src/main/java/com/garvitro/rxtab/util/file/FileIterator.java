/*
 * Reads CSV rows one at a time, using the first row as a header that maps upper-cased column names
 * to their positions. Both constructors read that header at once, so input with no rows fails with
 * PasException. Callers then loop on next() and read cells of the current row by index or by name.
 * size() instead drains the remaining rows and closes the reader.
 */
package com.garvitro.rxtab.util.file;

import android.util.Log;

import com.garvitro.rxtab.exception.PasException;
import com.garvitro.rxtab.util.CSVHelper;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class FileIterator {

	private final Map<String, Integer> header = new HashMap<String, Integer>();
	private final String seperatorChar = ",";
	Pattern splitter = Pattern.compile(seperatorChar);
	private String[] columns;

	/**
	 * Set from the header row's length on the first successful read; -1 means no row has been read
	 * yet.
	 */
	private int columnCount = -1;
	private CSVReader reader;

	private boolean eof = false;

	public FileIterator(File file) throws PasException {
		try {
			reader = new CSVReader(new InputStreamReader(new FileInputStream(file)));
			init();
		} catch (Exception e) {
			if (reader != null) {
				close();
			}
			throw new PasException("File not Exists", e);
		}
	}

	public FileIterator(InputStream input) throws PasException {
		reader = new CSVReader(new InputStreamReader(input));
		init();
	}

	private void init() throws PasException {
		if (!next()) {
			throw new PasException("Empty File");
		}
		for (int i = 0; i < columnCount; i++) {
			// Names are stored upper-cased, so lookups in get(String) ignore case; a repeated name
			// keeps the index of its last occurrence.
			header.put(columns[i].toUpperCase(), i);
		}
	}

	/**
	 * Counts only the rows after the current one, then closes the reader, so no further rows can
	 * be read. Called right after construction on a header plus three data rows, it returns 3.
	 */
	public int size() throws PasException {
		try {
			int count = 0;
			while (reader.readNext() != null) {
				count++;
			}
			return count;
		} catch (Exception e) {
			throw new PasException(this.getClass().getName(), e);

		} finally {
			close();
		}
	}

	public boolean next() throws PasException {
		boolean hasRow = false;
		if (!eof) {
			try {
				columns = reader.readNext();
				if (columns != null) {
					if (columnCount == -1) {
						columnCount = columns.length;
						columns = CSVHelper.unEscape(columns);
					} else {
						columns = CSVHelper.unEscape(columns);

					}
					hasRow = true;
				} else {
					// Once set, later calls skip the reader and return false; columns stays null,
					// so both get methods return null.
					eof = true;
				}
			} catch (Exception e) {
				throw new PasException("Fail to Read file", e);
			}
		}
		return hasRow;
	}

	/**
	 * index must lie within the current row. Values come back trimmed, and null is returned after
	 * end of input.
	 */
	public String get(int index) {
		String value = null;
		if (columns != null) {
			value = columns[index];
			if (value != null) {
				value = value.trim();
			}
		}
		return value;

	}

	public String get(String columnName) {
		Integer index = header.get(columnName.toUpperCase());
		return index == null || columns == null || index >= columns.length ? null : get(index);
	}

	public void close() {

		try {
			this.reader.close();
		} catch (Exception ex) {
			Log.e("FileHanding", "unable to close " + ex.getMessage());
		}
	}

	/**
	 * Names come back upper-cased and in hash order, not in column order.
	 */
	public List<String> getColumnNames() {
		return new ArrayList<String>(header.keySet());
	}
}
