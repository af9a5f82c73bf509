/*
 * Reports a click on a page of an issue to one analytics backend, chosen on each call. Firebase is
 * used when FirebaseAnalyticsUtil.useFirebaseAnalytics allows it; otherwise the event goes to the
 * app's client Google Analytics tracker. Both paths build the same label from the issue's
 * formatted date, a relative page number and the caller's label. Any exception, such as a missing
 * issue, is logged and swallowed, so tracking never interrupts the caller.
 */
package com.maven.mavenflip.util;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;

public class AnalyticsUtil {

	public static void registerAnalyticsEvent(Repository rep, final MavenFlipApp app, Page page, String action, String label) {
		try {
			// The issue is looked up from the page's issue id, so the page must belong to an issue
			// stored in the repository.
			Issue issue = rep.getIssue(page.getIdIssue());
            if(FirebaseAnalyticsUtil.useFirebaseAnalytics(app)){
                // The action argument is not passed on this path. The page number is made relative
                // to app.actualIndex: page 12 with an index page number of 2 gives "pag 10".
                FirebaseAnalyticsUtil.addEntry(app, "Cliques " + app.getString(R.string.ga_costumer), null,
                        issue.getDataFormatada() + " - pag " + (page.getPageNumber() - app.actualIndex.getNumberPage()) + " - " + label);
            }else {
                // Obtendo um tracker
                Tracker tracker = app.getTracker(MavenFlipApp.TrackerName.CLIENT_TRACKER);

                // On the tracker path, the category carries the customer string and the action is
                // the caller's own.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Cliques " + app.getString(R.string.ga_costumer))
                        .setAction(action)
                        .setLabel(issue.getDataFormatada() + " - pag " + (page.getPageNumber() - app.actualIndex.getNumberPage()) + " - " + label).build());
            }
		} catch (Exception e) {
			Log.e("Analytics", "Erro ao atualizar analytics ", e);
		}
	}

}
