/*
 * Tells whether the device has an active network that is connected, asking ConnectivityManager
 * through the given activity.
 */
package com.maven.noticias.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    public static boolean isConnected(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network yields null, which counts as offline.
        return netInfo != null && netInfo.isConnected();
    }
}
