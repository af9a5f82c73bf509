package com.maven.mavenflip.model;

/**
 * The user as the news service answers it (authToken, newLogin). status is "success" for a valid
 * token; type "ASSINANTE" marks a subscriber.
 */
public class User {

    private String token;
    private String name;
    private String status;
    private String type;
    private String avatar;
    private String email;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** Without the token, which must not reach the logs. */
    @Override
    public String toString() {
        return "User{name=" + name + ", email=" + email + ", type=" + type + ", status=" + status + "}";
    }
}
