package com.maven.mavenflip.util;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.webkit.JavascriptInterface;

import com.maven.mavenflip.R;
import com.maven.mavenflip.view.dialog.LoginDialogNew;
import com.maven.mavenflip.view.dialog.LoginDialogSplash;

/**
 * Object the article pages reach as "MavenAppExportAuth". JavaScript calls arrive on the WebView's
 * bridge thread, so anything touching the screen is posted to the UI thread.
 */
public class MavenAppExportAuth {

    private final Activity activity;

    public MavenAppExportAuth(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public boolean isLogged() {
        return new SessionManager(activity).isLoggedIn();
    }

    /**
     * Opens the same login dialog as NewsActivity's login row: the splash login when urlNewLogin is
     * set, otherwise LoginDialogNew when loginWebservice is set, otherwise the splash login.
     */
    @JavascriptInterface
    public void openLogin() {
        activity.runOnUiThread(() -> {
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            String urlLogin = activity.getString(R.string.loginWebservice);
            String urlNewLogin = activity.getString(R.string.urlNewLogin);
            if (urlNewLogin.isEmpty() && !urlLogin.isEmpty()) {
                ft.add(new LoginDialogNew(activity, ""), String.valueOf(R.layout.fragment_login_new));
            } else {
                ft.add(LoginDialogSplash.newInstance(true), String.valueOf(R.layout.fragment_login_splash));
            }
            ft.commit();
        });
    }

    /** Leaves the page: the hosting activity finishes. */
    @JavascriptInterface
    public void back() {
        activity.runOnUiThread(activity::finish);
    }
}
