package com.garvitro.rxtab.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Collects text and lines page by page and writes them as one PDF document. Coordinates are PDF
 * points measured from the bottom-left corner of the page.
 */
public class PDFWriter {
	private final PDFContext context;
	private final List<Stream> pages = new ArrayList<Stream>();
	private final List<String> fonts = new ArrayList<String>();
	private Stream page;
	private String font;

	public PDFWriter(PDFContext context) {
		this.context = context;
		newPage();
	}

	/**
	 * Makes the font current for the following text; each distinct font is written once.
	 */
	public void setFont(String subType, String baseFont, String encoding) {
		Dictionary d = new Dictionary();
		d.addContent("/Type /Font\n/Subtype /" + subType + "\n/BaseFont /" + baseFont + "\n/Encoding /" + encoding + "\n");
		String dict = d.toPDFString();
		int index = fonts.indexOf(dict);
		if (index < 0) {
			fonts.add(dict);
			index = fonts.size() - 1;
		}
		font = "/F" + (index + 1);
	}

	public void addRawContent(String content) {
		page.addContent(content);
	}

	/**
	 * Null text draws nothing.
	 */
	public void addText(int left, int bottom, int fontSize, String text) {
		if (text == null) {
			return;
		}
		PdfText t = new PdfText("BT " + font + " " + fontSize + " Tf " + left + " " + bottom + " Td (" + escape(text)
				+ ") Tj ET\n", fontSize);
		page.addContent(t.toPDFString());
	}

	public void addLine(int fromLeft, int fromBottom, int toLeft, int toBottom) {
		PdfLine line = new PdfLine();
		line.data = fromLeft + " " + fromBottom + " m " + toLeft + " " + toBottom + " l S\n";
		page.addContent(line.toPDFString());
	}

	public void newPage() {
		page = new Stream();
		pages.add(page);
	}

	/**
	 * Writes the document to the context's stream and closes it. Every character is one byte in
	 * the context encoding, so string lengths are byte offsets.
	 */
	public void write() throws IOException {
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		int firstFont = 3;
		int firstPage = firstFont + fonts.size();

		addObject(sb, offsets, "<< /Type /Catalog /Pages " + ref(2) + " >>\n");
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.size(); i++) {
			kids.append(ref(firstPage + 2 * i)).append(' ');
		}
		addObject(sb, offsets, "<< /Type /Pages /Kids [ " + kids + "] /Count " + pages.size() + " /MediaBox [0 0 "
				+ context.getPageWidth() + " " + context.getPageHeight() + "] >>\n");
		StringBuilder fontRefs = new StringBuilder();
		for (int i = 0; i < fonts.size(); i++) {
			addObject(sb, offsets, fonts.get(i));
			fontRefs.append("/F").append(i + 1).append(' ').append(ref(firstFont + i)).append(' ');
		}
		for (int i = 0; i < pages.size(); i++) {
			addObject(sb, offsets, "<< /Type /Page /Parent " + ref(2) + " /Resources << /Font << " + fontRefs
					+ ">> >> /Contents " + ref(firstPage + 2 * i + 1) + " >>\n");
			Stream content = pages.get(i);
			addObject(sb, offsets, "<< /Length " + content.contentLength() + " >>\n" + content.toPDFString());
		}

		int xref = sb.length();
		sb.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");
		for (Integer offset : offsets) {
			sb.append(String.format(Locale.US, "%010d 00000 n \n", offset));
		}
		sb.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root ").append(ref(1))
				.append(" >>\nstartxref\n").append(xref).append("\n%%EOF\n");

		OutputStream io = context.getIo();
		try {
			io.write(sb.toString().getBytes(context.getEncoding()));
			io.flush();
		} finally {
			io.close();
		}
	}

	private static void addObject(StringBuilder sb, List<Integer> offsets, String body) {
		offsets.add(sb.length());
		IndirectIdentifier id = new IndirectIdentifier();
		id.setNumber(offsets.size());
		sb.append(id.toPDFString()).append(" obj\n").append(body).append("endobj\n");
	}

	private static String ref(int number) {
		IndirectIdentifier id = new IndirectIdentifier();
		id.setNumber(number);
		return id.toPDFString() + " R";
	}

	/**
	 * Escapes the string delimiters and turns characters the one-byte encoding cannot hold into
	 * '?', so each character stays one byte.
	 */
	private static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' || c == '(' || c == ')') {
				sb.append('\\').append(c);
			} else if (c < ' ') {
				sb.append(' ');
			} else {
				sb.append(c > 0xFF ? '?' : c);
			}
		}
		return sb.toString();
	}
}
