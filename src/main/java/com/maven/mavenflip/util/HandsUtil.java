/*
 * Starts location updates that feed each fix to MavenFlipApp.setLastLocation once location
 * permission is granted, and asks for that permission only when the in-app GPS option is on.
 * onRequestPermissionResult belongs in the activity's permission callback: GPSUtil records the
 * answer there, and on a grant startGPSService runs again and now passes the permission check.
 */
package com.maven.mavenflip.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.maven.mavenflip.MavenFlipApp;

// Keeps MavenFlipApp's location current while location is permitted.
public class HandsUtil {

	public static final int REQUEST_CODE = 9001;
	/**
	 * Together with MIN_DISTANCE_M, updates come at most about once a minute and for moves of at
	 * least 100 metres.
	 */
	private static final long MIN_TIME_MS = 60000;
	private static final float MIN_DISTANCE_M = 100;

	public static void startGPSService(Activity activity) {
		final MavenFlipApp app = (MavenFlipApp) activity.getApplicationContext();
		if (!GPSUtil.hasGPSPermission(activity)) {
			// Asked here only when the user switched the in-app GPS option on.
			if (GPSUtil.GPSAlreadyCalled(activity) && GPSUtil.permissionGPSGet(activity)) {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
			}
			return;
		}
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Only providers switched on right now are registered; with none enabled, no updates
		// arrive.
		for (String provider : manager.getProviders(true)) {
			manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, app::setLastLocation, Looper.getMainLooper());
		}
		// Seeds the app with the last known fix so it has a location before the first update
		// arrives.
		if (app.getGPSsmart().location().getLastLocation() != null) {
			app.setLastLocation(app.getGPSsmart().location().getLastLocation());
		}
	}

	public static boolean onRequestPermissionResult(Activity activity, String[] permissions, int[] grantResults) {
		boolean granted = GPSUtil.onRequestPermissionResult(activity, permissions, grantResults);
		if (granted) {
			startGPSService(activity);
		}
		return granted;
	}
}
