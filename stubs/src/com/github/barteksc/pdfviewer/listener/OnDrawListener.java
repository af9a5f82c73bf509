// Plain stand-in for the PDF renderer's listener (android-pdf-viewer, com.github.barteksc.pdfviewer).
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

/**
 * Called when the view draws a page, with the page's canvas and size.
 */
public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
