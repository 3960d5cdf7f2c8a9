/*
 * Enclosed content delimited by the PDF stream and endstream keywords.
 */
package com.garvitro.rxtab.pdf;

public class Stream extends EnclosedContent {
    public Stream() {
        super();
        setBeginKeyword("stream", false, true);
        setEndKeyword("endstream", false, true);
    }
}
