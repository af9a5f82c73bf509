package com.maven.mavenflip.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The answer of the login web service (loginWebservice): logged, the token it issued and the
 * user's data, or logged false with a message.
 */
public class LoginUser {

    private Boolean logged;
    private String username;
    private String token;
    private String nome;
    private String tipo;
    private String email;
    private String message;
    private boolean flip;
    private boolean gaz;

    public LoginUser(boolean logged, String username, String token, String nome, String tipo, String email, boolean flip, boolean gaz) {
        this.logged = logged;
        this.username = username;
        this.token = token;
        this.nome = nome;
        this.tipo = tipo;
        this.email = email;
        this.flip = flip;
        this.gaz = gaz;
    }

    /** The login service JSON as a LoginUser, or null when it is not such JSON. */
    public static LoginUser getFromJson(String json) {
        try {
            return new Gson().fromJson(json, LoginUser.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public Boolean getLogged() {
        return logged;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getNome() {
        return nome;
    }

    public String getTipo() {
        return tipo;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public boolean isGaz() {
        return gaz;
    }

    public void setGaz(boolean gaz) {
        this.gaz = gaz;
    }
}
