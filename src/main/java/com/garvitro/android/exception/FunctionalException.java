package com.garvitro.android.exception;

/**
 * Checked exception for a failed operation the user can be told about, with an optional cause.
 */
public class FunctionalException extends Exception {

	private static final long serialVersionUID = 1L;

	public FunctionalException(String message, Throwable cause) {
		super(message, cause);
	}

	public FunctionalException(String message) {
		super(message);
	}
}
