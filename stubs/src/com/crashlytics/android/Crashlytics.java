// Plain stand-in for the crash reporter (Fabric Crashlytics): logException writes the exception to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
