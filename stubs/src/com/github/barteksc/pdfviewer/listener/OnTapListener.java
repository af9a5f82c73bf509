// Plain stand-in for the PDF renderer's listener (android-pdf-viewer, com.github.barteksc.pdfviewer).
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

/**
 * Called on a single tap; true when the tap was handled.
 */
public interface OnTapListener {
    boolean onTap(MotionEvent e);
}
