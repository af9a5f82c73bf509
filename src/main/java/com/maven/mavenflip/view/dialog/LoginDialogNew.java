package com.maven.mavenflip.view.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.maven.mavenflip.R;

/**
 * Login by loginWebservice (NewsActivity's login row and MavenAppExportAuth.openLogin, when
 * urlNewLogin is empty). Same form and flow as LoginDialogSplash, with its own layout and a
 * message shown above the form (empty from both callers).
 */
public class LoginDialogNew extends LoginDialogSplash {

    public LoginDialogNew() {
    }

    public LoginDialogNew(Activity activity, String message) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        setArguments(args);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_login_new;
    }
}
