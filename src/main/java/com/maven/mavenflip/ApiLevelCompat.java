/*
 * Each static method hands its arguments straight to one framework method or constructor and
 * returns the result. None of them checks the running API level, so callers must.
 */
package com.maven.mavenflip;

import android.app.NotificationChannel;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.maven.mavenflip.view.activity.SplashActivity;

// Thin wrappers around framework calls that only exist on newer API levels.
public final class ApiLevelCompat {
   public static boolean shouldShowRequestPermissionRationale(FragmentActivity activity, String permission) {
      return activity.shouldShowRequestPermissionRationale(permission);
   }

   public static void setOnScrollChangeListener(NestedScrollView nestedScrollView, View.OnScrollChangeListener listener) {
      nestedScrollView.setOnScrollChangeListener(listener);
   }

   /**
    * Returns a plain Object, and the caller casts it to the type named by serviceClass.
    */
   public static Object getSystemService(SplashActivity activity, Class<?> serviceClass) {
      return activity.getSystemService(serviceClass);
   }

   /**
    * importance is passed through unchanged to the channel constructor.
    */
   public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
      return new NotificationChannel(id, name, importance);
   }
}
