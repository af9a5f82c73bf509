package com.maven.mavenflip.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.maven.mavenflip.MavenFlipApp;

// Base of the app's screens: the Application at hand and the push URL waiting to be opened.
public abstract class UtilActivity extends AppCompatActivity {

	protected MavenFlipApp App;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App = (MavenFlipApp) getApplicationContext();
	}

	public MavenFlipApp getApp() {
		return (MavenFlipApp) getApplicationContext();
	}

	public abstract void tratarOpenPush();
}
