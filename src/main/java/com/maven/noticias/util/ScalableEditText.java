package com.maven.noticias.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text for MavenFlipApp.addTV: the app keeps its base size and resizes it with the
 * text-size multiplier.
 */
public class ScalableEditText extends AppCompatEditText {

    public ScalableEditText(Context context) {
        super(context);
    }

    public ScalableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
