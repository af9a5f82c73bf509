package com.maven.noticias.util;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.maven.mavenflip.MavenFlipApp;

/**
 * Created by hand with new (WebViewFragment, NewsFragment), so it is never attached to a context
 * and cannot make a tracker itself: it hands out the running app's default tracker.
 */
public class AnalyticsApplication extends Application {

    public Tracker getDefaultTracker() {
        return ((MavenFlipApp) MavenFlipApp.getAppContext()).getDefaultTracker();
    }
}
