/*
 * Declares no members beyond a constructor that only delegates to PdfContent.
 */
package com.garvitro.rxtab.pdf;

public class PdfLine extends PdfContent {
    public PdfLine() {
        super();
    }
}
