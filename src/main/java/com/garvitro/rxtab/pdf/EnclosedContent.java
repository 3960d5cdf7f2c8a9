package com.garvitro.rxtab.pdf;

/**
 * Content written between a begin and an end keyword; each keyword may get a line break before
 * and after it.
 */
public class EnclosedContent extends PdfContentList {
	private String mBegin = "";
	private String mEnd = "";

	public void setBeginKeyword(String value, boolean newLineBefore, boolean newLineAfter) {
		mBegin = enclose(value, newLineBefore, newLineAfter);
	}

	public void setEndKeyword(String value, boolean newLineBefore, boolean newLineAfter) {
		mEnd = enclose(value, newLineBefore, newLineAfter);
	}

	private static String enclose(String value, boolean newLineBefore, boolean newLineAfter) {
		return (newLineBefore ? "\n" : "") + value + (newLineAfter ? "\n" : "");
	}

	public void addContent(String value) {
		mList.add(value);
	}

	/**
	 * Length of the enclosed content alone, without the keywords.
	 */
	public int contentLength() {
		return renderList().length();
	}

	@Override
	public String toPDFString() {
		return mBegin + renderList() + mEnd;
	}
}
