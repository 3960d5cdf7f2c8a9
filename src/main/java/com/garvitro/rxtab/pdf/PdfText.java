/*
 * The second constructor runs the default one, then sets inherited data and fontSize.
 */
package com.garvitro.rxtab.pdf;

public class PdfText extends PdfContent {
    public PdfText() {
        super();
    }

    public PdfText(String data, int fontSize) {
        this();
        this.data = data;
        this.fontSize = fontSize;
    }
}
