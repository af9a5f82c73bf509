package com.maven.mavenflip.model;

/**
 * The JSON body of the newLogin service.
 */
public class NewLoginPost {

    private String user;
    private String password;

    public NewLoginPost(String user, String password) {
        this.user = user;
        this.password = password;
    }
}
