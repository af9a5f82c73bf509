package com.maven.mavenflip.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

// The in-app GPS choice, whether the location permission was ever asked, and the OS permission.
public class GPSUtil {

	private static final String PREFS = "gps";
	private static final String CALLED = "gps_called";
	private static final String ENABLED = "gps_enabled";
	private static final String REQUESTED = "gps_permission_requested";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// Whether the in-app GPS option was ever set.
	public static boolean GPSAlreadyCalled(Activity activity) {
		return prefs(activity).getBoolean(CALLED, false);
	}

	public static boolean permissionHasNeverRequired(Activity activity) {
		return !prefs(activity).getBoolean(REQUESTED, false);
	}

	public static boolean hasGPSPermission(Activity activity) {
		return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	// The in-app GPS option; it is on until it is set.
	public static boolean permissionGPSGet(Activity activity) {
		return prefs(activity).getBoolean(ENABLED, true);
	}

	public static void permissionGPSSet(Activity activity, boolean enabled) {
		prefs(activity).edit().putBoolean(CALLED, true).putBoolean(ENABLED, enabled).putBoolean(REQUESTED, true).apply();
	}

	// Records the answer to a location permission request: that it was asked, and a grant as the in-app choice too; true when it was granted.
	public static boolean onRequestPermissionResult(Activity activity, String[] permissions, int[] grantResults) {
		boolean location = false;
		boolean granted = grantResults.length > 0;
		for (int i = 0; i < permissions.length; i++) {
			if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
				location = true;
				granted &= i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
			}
		}
		if (!location) {
			return false;
		}
		if (granted) {
			permissionGPSSet(activity, true);
		} else {
			prefs(activity).edit().putBoolean(REQUESTED, true).apply();
		}
		return granted;
	}
}
