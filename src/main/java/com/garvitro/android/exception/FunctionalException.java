package com.garvitro.android.exception;

/**
 * Checked exception whose message is the given tag, with an optional cause.
 */
public class FunctionalException extends Exception {

	/** Serial Version UID */
	private static final long serialVersionUID = 1L;

	/**
	 * Initialize Message and Throwable cause of Exception
	 * */
	public FunctionalException(String tag, Throwable ex) {
		super(tag, ex);
	}

	/**
	 * Initialize only Message of Exception
	 * */
	public FunctionalException(String tag) {
		super(tag);
	}
}
