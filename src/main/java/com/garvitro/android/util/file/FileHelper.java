package com.garvitro.android.util.file;

import android.content.Context;

import com.garvitro.android.exception.FunctionalException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {

	/**
	 * Reads a res/raw file as UTF-8 text, one entry per line.
	 */
	public static List<String> readAsList(Context context, Integer rawId) throws FunctionalException {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawId), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			throw new FunctionalException("Fail to read raw resource " + rawId, e);
		} finally {
			closeFile(reader);
		}
		return lines;
	}

	/**
	 * Closes quietly; null is ignored.
	 */
	public static void closeFile(Closeable file) {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				// nothing left to do with a stream that fails to close
			}
		}
	}
}
