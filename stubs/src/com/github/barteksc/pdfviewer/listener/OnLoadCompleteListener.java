// Plain stand-in for the PDF renderer's listener (android-pdf-viewer, com.github.barteksc.pdfviewer).
package com.github.barteksc.pdfviewer.listener;

/**
 * Called when the document is loaded, with its page count.
 */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
