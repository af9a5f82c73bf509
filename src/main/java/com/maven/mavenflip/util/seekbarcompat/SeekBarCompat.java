/*
 * A SeekBar that adds no behaviour; its three constructors pass straight to SeekBar's, so layouts
 * can inflate it with or without attributes and a default style.
 */
package com.maven.mavenflip.util.seekbarcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarCompat extends SeekBar {

    public SeekBarCompat(Context context) {
        super(context);
    }

    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
