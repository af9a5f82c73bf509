package com.maven.mavenflip.util;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.User;

/**
 * The logged-in user, kept in the app's Repository.
 */
public class SessionManager {

    private final Repository datasource;

    public SessionManager(Context context) {
        datasource = ((MavenFlipApp) context.getApplicationContext()).getDatasourceWrite();
    }

    public void createUser(User user) {
        datasource.createUser(user);
    }

    /** The stored user, or an empty User when nobody is logged in. */
    public User getUserDetails() {
        User user = datasource.getUser();
        return user != null ? user : new User();
    }

    public boolean isLoggedIn() {
        return datasource.getUser() != null;
    }

    public void logoutUser(AppCompatActivity activity) {
        datasource.deleteUser();
    }
}
