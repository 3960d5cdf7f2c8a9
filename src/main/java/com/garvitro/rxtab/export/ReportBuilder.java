/*
 * Base class for PDF report layouts: it keeps a text cursor and writes text and rules in page
 * points through a PDFWriter. Margins are given in inches and converted at 72 points per inch. The
 * printable width is split into `devider` equal columns, so callers place text by column number.
 * Subclasses call start() first, then print/newLine/printLine, and finish() last to write the
 * document. A downward move that passes the bottom margin opens a new page.
 */
package com.garvitro.rxtab.export;

import com.garvitro.rxtab.pdf.PDFContext;
import com.garvitro.rxtab.pdf.PDFWriter;
import com.garvitro.rxtab.util.general.CommonUtils;

public abstract class ReportBuilder {

	private static final int DEFAULT_FONT_SIZE = 9;
	private static final int lineHeight = 16;
	private final PDFWriter writer;
	private final int width;
	private final int height;
	private final int topMargin;
	private final int bottomMargin;
	private final int leftMargin;
	private final int rightMargin;
	/**
	 * Width of one column in points. For example, an A4 width of 595 with 0.7" and 0.5" margins
	 * (50 and 36 points) and 10 columns gives (595 - 86) / 10 = 50 by integer division.
	 */
	private final int ratio;

	private final String font_normal = "Helvetica";
	private final String font_bold = "Helvetica-Bold";
	private final String font_italic = "Helvetica-Oblique";
	private final String font_italic_bold = "Helvetica-BoldOblique";
	private final STYLE style = STYLE.NORMAL;

	protected ReportBuilder(PDFContext context, double top, double bottom, double left, double right,
			int devider) throws Exception {
		this.width = context.getPageWidth();
		this.height = context.getPageHeight();
		this.topMargin = fromInch(top);
		this.bottomMargin = fromInch(bottom);
		this.leftMargin = fromInch(left);
		this.rightMargin = fromInch(right);
		this.ratio = (width - (leftMargin + rightMargin)) / devider;
		this.writer = new PDFWriter(context);
	}

	protected void changeFont(String fontName) {
		writer.setFont("Type1", fontName, "WinAnsiEncoding");
	}

	public static int fromInch(double inch) {
		// The result is truncated, so 0.7 inch becomes 50 points, not 50.4.
		return (int) (72 * inch);
	}

	/**
	 * Must run before any print: it sets the normal font, puts the cursor at the top-left of the
	 * printable area and sets the fill colour to black.
	 */
	protected void start() {
		changeFont(font_normal);
		x = leftMargin;
		y = height - topMargin;
		writer.addRawContent("0 0 0 rg\n");
	}

	protected void finish() throws Exception {
		writer.addRawContent("0 0 0 rg\n");
		writer.write();
	}

	protected void print(String txt, double column) {
		print(txt, column, STYLE.NORMAL, DEFAULT_FONT_SIZE, 0);
	}

	protected void print(String text, double column, int styleLen) {
		print(text, column, STYLE.NORMAL, DEFAULT_FONT_SIZE, styleLen);
	}

	protected void print(String text, double column, STYLE style) {
		print(text, column, style, DEFAULT_FONT_SIZE, 0);
	}

	protected void print(String text, double column, STYLE style, int styleLen) {
		print(text, column, style, DEFAULT_FONT_SIZE, styleLen);
	}

	/**
	 * A non-normal style changes the font for this call only and then reverts it; a fontSize of -1
	 * means 9. With a positive styleLen and longer text, the split pieces are stacked downward
	 * from y without moving y. For example, three pieces land at y, y-16 and y-32, and extraLine
	 * becomes 2.
	 */
	protected void print(String text, double column, STYLE style, int fontSize, int styleLen) {

		boolean styleChanged = false;
		if (style != STYLE.NORMAL) {
			styleChanged = true;
			switch (style) {
			case BOLD:
				changeFont(font_bold);
				break;
			case NORMAL:
				changeFont(font_normal);
				break;
			case ITALIC:
				changeFont(font_italic);
				break;
			case BOLD_ITALIC:
				changeFont(font_italic_bold);
				break;
			}
		}

		if (fontSize == -1) {
			fontSize = DEFAULT_FONT_SIZE;
		}

		if (text != null && styleLen > 0 && text.length() > styleLen) {
			String[] strs = CommonUtils.splitByLength(text, styleLen);
			int line = -1;
			for (String str : strs) {
				line++;
				writer.addText(calculateX(column), y - (line * lineHeight), fontSize, str);
			}
			// Keeps the largest wrap on the current row, so a shorter wrapped cell later on the
			// same row does not shrink the skip.
			if (line > extraLine) {
				extraLine = line;
			}
		} else {
			writer.addText(calculateX(column), y, fontSize, text);
		}
		if (styleChanged) {
			changeFont(font_normal);
		}
	}

	protected void onNewPageStart() {
	}

	/**
	 * Drops the cursor 5 points so the rule sits under the text. With printReturn false, the next
	 * text prints on the rule's own row.
	 */
	protected void printLine(boolean printReturn) throws Exception {
		halfLine();
		writer.addLine(calculateX(0), y, width - rightMargin, y);
		if (printReturn) {
			newLine();
		}
	}

	private int calculateX(double column) {
		// Fractional columns are allowed; 1.3 columns at 50 points is 65, plus the 50-point left
		// margin gives x = 115.
		double x = column * ratio;
		return ((int) x) + leftMargin;
	}

	int x;
	int y;
	int extraLine=0;

	protected void newLine() throws Exception {
		descreaseY(lineHeight);
	}

	protected void halfLine() throws Exception {
		descreaseY(5);
	}

	/*
	 * helper methods
	 */
	private void descreaseY(int height2) throws Exception {
		// Skips the wrapped rows using this move's step: after extraLine 2, newLine moves 48
		// points and halfLine moves 15.
		if(extraLine>0){
			for (int i = 0; i < extraLine; i++) {
				y -= height2;
			}
			extraLine=0;
		}
		y -= height2;
		if (y < bottomMargin)
			newPage();
	}

	/**
	 * The onNewPageStart hook runs after the writer opens the page but before y returns to the top
	 * margin.
	 */
	protected void newPage() throws Exception {
		writer.newPage();
		onNewPageStart();
		y = height - topMargin;
	}
}
