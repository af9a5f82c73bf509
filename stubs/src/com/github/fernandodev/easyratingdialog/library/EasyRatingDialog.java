// Small replacement for the easy-rating-dialog library (not served): rateNow opens this app's
// page in the store.
package com.github.fernandodev.easyratingdialog.library;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EasyRatingDialog {

	private final Context context;

	public EasyRatingDialog(Context context) {
		this.context = context;
	}

	public void rateNow() {
		String pkg = context.getPackageName();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
		}
	}
}
