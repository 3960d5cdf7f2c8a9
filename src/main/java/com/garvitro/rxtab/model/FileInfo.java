/*
 * Carries a file path, a tag and separate date and time values; it has only setters and no
 * database binding.
 */
package com.garvitro.rxtab.model;

import java.util.Date;

/**
 * A picked or captured attachment file.
 */
public class FileInfo {

	private String path;

	private Date date;

	private Date time;

	private String tag;

	public void setPath(String path) {
		this.path = path;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
