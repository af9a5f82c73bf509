package com.maven.mavenflip.view.activity;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

// Base of the edition's screens: the view that carries the screen's background, and the
// action bar's up arrow going back.
public class MavenFlipBaseActivity extends AppCompatActivity {

	protected View viewBackground;

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
