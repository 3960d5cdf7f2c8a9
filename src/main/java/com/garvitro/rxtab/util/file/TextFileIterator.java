/*
 * Reads text one line at a time: next() advances and reports whether a line was read, and get()
 * returns that line. Once the end is reached, next() keeps returning false without touching the
 * reader, and get() returns null.
 */
package com.garvitro.rxtab.util.file;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextFileIterator {

	private final BufferedReader buffreader;

	private boolean eof = false;
	private String line;

	public TextFileIterator(InputStream input) throws IOException {
		buffreader = new BufferedReader(new InputStreamReader(input));
		init();
	}

	public TextFileIterator(File file) throws IOException, FileNotFoundException {
		// FileInputStream throws FileNotFoundException here when the file cannot be opened.
		this(new FileInputStream(file));
	}

	private void init() throws IOException {

	}

	public boolean next() throws IOException {
		boolean hasLine = false;
		if (!eof) {
			line = buffreader.readLine();
			if (line != null) {
				hasLine = true;
			} else {
				eof = true;
			}
		}
		return hasLine;
	}

	public String get() {
		return line;
	}

	public void close() {
		try {
			this.buffreader.close();
		} catch (Exception ex) {
			Log.e("FileHanding", "unable to close " + ex.getMessage());
		}
	}

}
