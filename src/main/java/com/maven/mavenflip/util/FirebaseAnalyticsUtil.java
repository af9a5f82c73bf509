package com.maven.mavenflip.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.maven.mavenflip.R;

public class FirebaseAnalyticsUtil {

    /**
     * The flavour's choice between Firebase and the Google Analytics trackers (bool
     * useFirebaseAnalytics).
     */
    public static boolean useFirebaseAnalytics(Context context) {
        return context.getResources().getBoolean(R.bool.useFirebaseAnalytics);
    }

    /**
     * Logs an event named after the category (letters, digits and "_" only, at most 40
     * characters, as Firebase requires) with the label and the action as parameters.
     */
    public static void addEntry(Context context, String category, String label, String action) {
        String name = category.replaceAll("[^A-Za-z0-9_]", "_");
        if (name.length() > 40) {
            name = name.substring(0, 40);
        }
        Bundle params = new Bundle();
        params.putString("label", label);
        params.putString("action", action);
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }

    public static void addScreen(Activity activity, String screenName) {
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, null);
    }
}
