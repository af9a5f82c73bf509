package com.maven.mavenflip.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

// Push notifications need the notification permission from Android 13 on: ask for it while it is missing.
public class NotificationUtil {

	public static final int REQUEST_CODE = 9002;

	private final Activity activity;

	public NotificationUtil(Activity activity) {
		this.activity = activity;
	}

	public void start() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
		}
	}
}
