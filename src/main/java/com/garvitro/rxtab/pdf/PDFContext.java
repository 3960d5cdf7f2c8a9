/*
 * Bundles the settings for producing a PDF: a buffer directory, the output stream, page width and
 * height, a fixed ISO-8859-1 encoding and a fileStream flag, the only field that can change after
 * construction.
 */
package com.garvitro.rxtab.pdf;

import java.io.File;
import java.io.OutputStream;

public class PDFContext {
    private final File bufferDir;
    private final OutputStream io;
    private final String encoding = "ISO-8859-1";
    /**
     * Stays false until setFileStream is called.
     */
    private boolean fileStream;
    private final int pageWidth;
    private final int pageHeight;

    public PDFContext(File bufferDir, OutputStream io, int width, int height) {
        this.bufferDir = bufferDir;
        this.io = io;
        this.pageHeight = height;
        this.pageWidth = width;
    }

    public File getBufferDir() {
        return bufferDir;
    }

    public OutputStream getIo() {
        return io;
    }

    public boolean isFileStream() {
        return fileStream;
    }

    public void setFileStream(boolean fileStream) {
        this.fileStream = fileStream;
    }

    public String getEncoding() {
        return encoding;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }
}
