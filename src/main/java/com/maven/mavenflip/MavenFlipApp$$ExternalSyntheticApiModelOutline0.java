package com.maven.mavenflip;

import android.app.NotificationChannel;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.maven.mavenflip.view.activity.SplashActivity;

// Thin wrappers around framework calls that only exist on newer API levels.
public final class MavenFlipApp$$ExternalSyntheticApiModelOutline0 {
   public static void m() {
   }

   public static boolean m(FragmentActivity activity, String permission) {
      return activity.shouldShowRequestPermissionRationale(permission);
   }

   /**
    * View.setOnScrollChangeListener needs API 23, so callers must check the SDK level first.
    */
   public static void m(NestedScrollView nestedScrollView, View.OnScrollChangeListener listener) {
      nestedScrollView.setOnScrollChangeListener(listener);
   }

   public static Object m(SplashActivity activity, Class<?> serviceClass) {
      return activity.getSystemService(serviceClass);
   }

   /**
    * NotificationChannel exists only from API 26, so callers must check the SDK level before
    * calling this.
    */
   public static NotificationChannel m(String id, CharSequence name, int importance) {
      return new NotificationChannel(id, name, importance);
   }
}
