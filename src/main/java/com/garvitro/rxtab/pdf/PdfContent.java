package com.garvitro.rxtab.pdf;

/**
 * One piece of page content: the PDF operators in data, drawn with fontSize (0 when no text).
 */
public class PdfContent extends Base {
	protected String data;
	protected int fontSize;

	public PdfContent() {
		clear();
	}

	@Override
	public void clear() {
		data = "";
		fontSize = 0;
	}

	@Override
	public String toPDFString() {
		return data;
	}
}
