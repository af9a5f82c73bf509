/*
 * Shows a user and password form, runs LoginUtil's login on a worker thread and returns to the UI
 * thread with the outcome. On success onLogged turns the LoginUser into the session User, marks
 * the app as logged in, broadcasts "login-done", refreshes NewsActivity's login action and
 * dismisses; on failure onFailed re-enables the button and shows LoginUtil's message or a default
 * text. Subclasses change only the layout through getLayout, and the message argument appears
 * above the form.
 */
package com.maven.mavenflip.view.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.util.LoginUtil;
import com.maven.mavenflip.util.SessionManager;
import com.maven.noticias.NewsActivity;

/**
 * Dialogo de login (usuario e senha) pelo LoginUtil. Framework fragment: it is added with
 * getFragmentManager() and found by the tag String.valueOf(R.layout.fragment_login_splash).
 */
public class LoginDialogSplash extends DialogFragment {

    private static final String ARG_CANCELABLE = "cancelable";
    /**
     * Package-visible so LoginDialogNew can put its message in the arguments.
     */
    static final String ARG_MESSAGE = "message";

    private EditText etUser;
    private EditText etPassword;
    private Button btLogin;
    private TextView tvMessage;

    /**
     * The framework recreates fragments through this empty constructor, so all settings travel in
     * the arguments bundle.
     */
    public LoginDialogSplash() {
    }

    /**
     * Every caller opens it over the news with true: the user may close it and stay a visitor.
     */
    public static LoginDialogSplash newInstance(boolean cancelable) {
        LoginDialogSplash dialog = new LoginDialogSplash();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CANCELABLE, cancelable);
        dialog.setArguments(args);
        return dialog;
    }

    protected int getLayout() {
        return R.layout.fragment_login_splash;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // When the flag is absent it defaults to true; LoginDialogNew sets only the message, so it
        // is always cancelable.
        setCancelable(args == null || args.getBoolean(ARG_CANCELABLE, true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        getDialog().setTitle(R.string.login);

        etUser = view.findViewById(R.id.login_user);
        etPassword = view.findViewById(R.id.login_password);
        btLogin = view.findViewById(R.id.login_button);
        tvMessage = view.findViewById(R.id.login_message);

        Bundle args = getArguments();
        // Without a message the layout's own text in tvMessage stays.
        if (args != null && args.getString(ARG_MESSAGE) != null) {
            tvMessage.setText(args.getString(ARG_MESSAGE));
        }

        btLogin.setOnClickListener(v -> login());
        return view;
    }

    private void login() {
        // The user name is trimmed but the password is not, so spaces in a password are kept.
        final String user = etUser.getText().toString().trim();
        final String password = etPassword.getText().toString();
        if (user.isEmpty() || password.isEmpty()) {
            tvMessage.setText(R.string.login_fill);
            return;
        }

        // The disabled button blocks a second request while one runs; only onFailed turns it back
        // on, while success dismisses the dialog.
        btLogin.setEnabled(false);
        tvMessage.setText(R.string.login_wait);

        // Captured now because getActivity() can be null by the time the worker ends if the dialog
        // has been detached.
        final Activity activity = getActivity();
        final MavenFlipApp app = (MavenFlipApp) activity.getApplicationContext();
        // LoginUtil.login does blocking HTTP: it runs off the main thread, the result comes back on it.
        new Thread(() -> {
            LoginUtil loginUtil = new LoginUtil(app, app);
            loginUtil.setUser(user);
            loginUtil.setPassword(password);
            boolean logged = loginUtil.login(false);
            activity.runOnUiThread(() -> {
                if (logged) {
                    onLogged(app, activity, loginUtil.getUserLogin());
                } else {
                    onFailed(loginUtil.message);
                }
            });
        }).start();
    }

    /**
     * LoginUtil has already saved the LoginUser and its cookie. The session user is stored before
     * "login-done" goes out, since NewsFragment's receiver asks the session whether it is logged in.
     */
    private void onLogged(MavenFlipApp app, Activity activity, LoginUser loginUser) {
        User user = new User();
        // Falls back to the username when the name is null or empty: a name "" with username
        // "reader1" gives "reader1".
        user.setName(loginUser.getNome() != null && !loginUser.getNome().isEmpty() ? loginUser.getNome() : loginUser.getUsername());
        user.setEmail(loginUser.getEmail());
        user.setToken(loginUser.getToken());
        user.setType(loginUser.getTipo());
        new SessionManager(app).createUser(user);

        app.isLogin = true;
        // Keeps the logged-in flag in the Repository as well as in the app's in-memory isLogin
        // field.
        app.getDatasourceWrite().setConfig("LOGIN", "TRUE");

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("login-done"));

        // The hosting activity is used when it is the NewsActivity; otherwise the app's reference
        // is used, and null skips the refresh.
        NewsActivity newsActivity = activity instanceof NewsActivity ? (NewsActivity) activity : app.getNewsActivity();
        if (newsActivity != null) {
            newsActivity.setLogAction();
        }

        // The answer may arrive after the state was saved, so dismissal allows state loss; isAdded
        // skips a dialog that is already gone.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    private void onFailed(String message) {
        // A detached dialog's views are no longer shown, so the failure is dropped.
        if (!isAdded()) {
            return;
        }
        btLogin.setEnabled(true);
        // A null or empty message from LoginUtil falls back to login_failed.
        if (message != null && !message.isEmpty()) {
            tvMessage.setText(message);
        } else {
            tvMessage.setText(R.string.login_failed);
        }
    }
}
