/*
 * The overlay view is built on the first blockScreen call and then kept, so later calls only
 * reattach the same view. Whether it is showing is judged by whether it has a parent, not by a
 * separate flag.
 */
package com.maven.noticias.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A dimmed overlay with a spinner over the activity's content. While shown it takes every touch.
 * blockScreen while already shown and unblockScreen while hidden do nothing.
 */
public class ProgressLoader {

    private final Activity activity;
    private FrameLayout overlay;

    public ProgressLoader(Activity activity) {
        this.activity = activity;
    }

    public void blockScreen() {
        if (overlay == null) {
            overlay = new FrameLayout(activity);
            // An alpha of 102 out of 255 makes the black about 40% opaque.
            overlay.setBackgroundColor(Color.argb(102, 0, 0, 0));
            // Being clickable and focusable lets the overlay consume touches, so they never reach
            // the views underneath.
            overlay.setClickable(true);
            overlay.setFocusable(true);
            ProgressBar progressBar = new ProgressBar(activity);
            overlay.addView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Adding a view that already has a parent throws IllegalStateException, so this check is
        // needed.
        if (overlay.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Added as the last child, it draws above the existing content, and MATCH_PARENT makes
            // it cover the whole content area.
            content.addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void unblockScreen() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }
}
