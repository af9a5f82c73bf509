/*
 * An EditText whose text color follows the app-wide theme held by MavenFlipApp. When that theme
 * has a font color, the field uses it; otherwise it falls back to the text_color resource. All
 * three constructors apply the same rule right after the superclass constructor, so the view is
 * colored however it is inflated or built in code.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;

public class EditTextMaven extends EditText {

	public EditTextMaven(Context context) {
		super(context);
		// In the layout editor's preview the application context is not a MavenFlipApp, so the
		// theme lookup and cast are skipped there.
		if (!isInEditMode()) {
			// Both the theme and its font color must be present; a null theme or a theme without a
			// color picks the resource color.
			if (((MavenFlipApp) context.getApplicationContext()).mavenTheme
					!= null
					&& ((MavenFlipApp) context.getApplicationContext()).mavenTheme
							.hasColorFontColor()) {
				setTextColor(((MavenFlipApp) context.getApplicationContext()).mavenTheme
						.getColorFontColor());
			} else {
				setTextColor(getResources().getColor(R.color.text_color));
			}
		}
	}

	public EditTextMaven(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Same theme-or-resource rule as the one-argument constructor, for views inflated from
		// XML.
		if (!isInEditMode()) {
			if (((MavenFlipApp) context.getApplicationContext()).mavenTheme
					!= null
					&& ((MavenFlipApp) context.getApplicationContext()).mavenTheme
							.hasColorFontColor()) {
				setTextColor(((MavenFlipApp) context.getApplicationContext()).mavenTheme
						.getColorFontColor());
			} else {
				setTextColor(getResources().getColor(R.color.text_color));
			}
		}
	}

	public EditTextMaven(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Same rule again, for inflation with a default style attribute.
		if (!isInEditMode()) {
			if (((MavenFlipApp) context.getApplicationContext()).mavenTheme
					!= null
					&& ((MavenFlipApp) context.getApplicationContext()).mavenTheme
							.hasColorFontColor()) {
				setTextColor(((MavenFlipApp) context.getApplicationContext()).mavenTheme
						.getColorFontColor());
			} else {
				setTextColor(getResources().getColor(R.color.text_color));
			}
		}
	}
}
