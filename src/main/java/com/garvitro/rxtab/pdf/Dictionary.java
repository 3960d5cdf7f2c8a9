/*
 * Enclosed content delimited by << and >>, the PDF dictionary markers.
 */
package com.garvitro.rxtab.pdf;

public class Dictionary extends EnclosedContent{
	public Dictionary(){
		super();
		setBeginKeyword("<<", false, true);
		setEndKeyword(">>", false, true);
	}
}
