/*
 * Pairs a patient id with a file; compareTo compares the other file's modification time to this
 * one's, so sorting a list puts the newest file first.
 */
package com.garvitro.rxtab.model;

import java.io.File;

public class Attachments implements Comparable<Attachments>{
	public int patientId;
	public File file;

	public Attachments(int patientId, File file) {
		this.patientId = patientId;
		this.file = file;
	}

	@Override
	public int compareTo(Attachments another) {
		return Long.valueOf(another.file.lastModified()).compareTo(Long.valueOf(file.lastModified()));
	}
}
