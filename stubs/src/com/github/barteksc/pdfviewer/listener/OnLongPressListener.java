// Plain stand-in for the PDF renderer's listener (android-pdf-viewer, com.github.barteksc.pdfviewer).
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

/**
 * Called on a long press.
 */
public interface OnLongPressListener {
    void onLongPress(MotionEvent e);
}
