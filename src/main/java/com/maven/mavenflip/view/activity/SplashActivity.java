/*
 * The launcher: records a push URL from the launch intent in MavenFlipApp, creates the
 * notification channel on Android 8 and later, then waits for the labels call. NewsActivity opens
 * whether that call succeeds or fails, and the splash finishes itself.
 */
package com.maven.mavenflip.view.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.maven.mavenflip.ApiLevelCompat;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.model.Labels;

import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

// The launcher: takes a push URL from the launch intent, makes the notification channel, loads
// the labels into the Repository, then opens the news.
public class SplashActivity extends Activity {

	public static final String EXTRA_PUSH_URL = "url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final MavenFlipApp app = (MavenFlipApp) getApplicationContext();

		String pushUrl = getIntent().getStringExtra(EXTRA_PUSH_URL);
		// Set on every launch, so a plain launch clears a push flag left by an earlier one; an
		// empty extra counts as no push.
		MavenFlipApp.OPENAPPFROMPUSH = pushUrl != null && !pushUrl.isEmpty();
		if (MavenFlipApp.OPENAPPFROMPUSH) {
			app.openUrlFromPush = pushUrl;
		}

		// Notification channels exist only from API 26; the channel id is the package name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) ApiLevelCompat.getSystemService(this, NotificationManager.class);
			manager.createNotificationChannel(ApiLevelCompat.newNotificationChannel(
					getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}

		MavenFlipApp.getService(0, this).labels(MavenFlipApp.API_KEY).enqueue(new Callback<List<Labels>>() {
			@Override
			public void onResponse(Response<List<Labels>> response, Retrofit retrofit) {
				// An answer without a body, such as an error status, leaves the stored labels as
				// they were and the app still goes on.
				if (response.body() != null) {
					app.getDatasourceWrite().saveLabels(response.body());
				}
				openNews();
			}

			@Override
			public void onFailure(Throwable t) {
				Log.e("maven", "labels", t);
				openNews();
			}
		});
	}

	private void openNews() {
		startActivity(new Intent(this, NewsActivity.class));
		// Finishing takes the splash off the back stack, so back from the news does not return
		// here.
		finish();
	}
}
