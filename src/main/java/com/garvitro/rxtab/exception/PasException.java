/*
 * Checked exception that carries a tag message and can wrap an underlying cause.
 */
package com.garvitro.rxtab.exception;

public class PasException extends Exception{

	private static final long serialVersionUID = 1L;
	
	public PasException(String tag, Throwable ex){
		super(tag,ex);
	}
	

	public PasException(String tag){
		super(tag);
	}

}
