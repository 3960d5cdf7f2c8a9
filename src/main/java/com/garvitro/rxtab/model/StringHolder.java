package com.garvitro.rxtab.model;

/**
 * A mutable text passed to a dialog, which writes the edited text back.
 */
public class StringHolder {

	private String value;

	public StringHolder(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
