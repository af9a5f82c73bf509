// Plain stand-in for the PDF renderer's listener (android-pdf-viewer, com.github.barteksc.pdfviewer).
package com.github.barteksc.pdfviewer.listener;

/**
 * Called when the document cannot be loaded.
 */
public interface OnErrorListener {
    void onError(Throwable t);
}
