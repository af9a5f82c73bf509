/*
 * Holds the settings of one publication in plain fields with getters and setters: strings, int
 * codes, a list of banners, many URL strings, Boolean flags and background values. Nothing here
 * loads or saves the values; callers fill an instance through the setters and read it back through
 * the getters. Beyond plain storage, addBanners appends to the list handed to setBanners, the two
 * background issue colour setters put a leading '#' on values that lack one, and toString joins
 * three fields.
 */
package com.maven.mavenflip.model;

import java.util.List;

public class Publish  {

    private String capa;
    private String titulo;
    private String cd;
    /**
     * categoria and dbId are primitive ints, so they read as 0 until set.
     */
    private int categoria;
    private String ep;
    private String type;
    private int dbId;
    private String cliente;
    private String periodicidade;
    private List<Banner> banners;
    private String sobre;
    private String installUrl;
    private String pushUrl;
    private String prefix;
    private String registerUrl;
    private String cadastroUrl;
    private String forgetUrl;
    private String postItUrl;
    private String permissionUrl;
    private String contactUrl;
    private String lojaProdutoUrl;
    private String categoryIssueUrl;
    /**
     * These three flags are boxed Booleans, so each is null until set, and unboxing an unset one
     * into a boolean throws NullPointerException.
     */
    private Boolean allowRegister;
    private Boolean allowForget;
    private Boolean allowPreviewEditions;
    private String backgroundportrait;
    private String backgroundlandscape;
    private String urlForgetUsername;
    /**
     * Primitive, so it reads as false until setBackgroundIssue is called, unlike the boxed flags
     * above.
     */
    private boolean isBackgroundIssue;
    /**
     * Both colour fields are written only by setters that add a missing '#', so any non-empty
     * value stored here starts with '#'.
     */
    private String backgroundIssueColor;
    private String backgroundIssueFontColor;

    @Override
    public String toString() {
        // An unset field prints as "null", so a new instance gives "null:null:null".
        return this.cd +":"+ this.titulo +":"+this.capa;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getCapa() {
        return capa;
    }

    public void setCapa(String capa) {
        this.capa = capa;
    }

    public String getCd() {
        return cd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public String getEp() {
        return ep;
    }

    public void setEp(String ep) {
        this.ep = ep;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCategoria() {
        return categoria;
    }

    public void setCategoria(int categoria) {
        this.categoria = categoria;
    }

    public String getPeriodicidade() {
        return periodicidade;
    }

    public void setPeriodicidade(String periodicidade) {
        this.periodicidade = periodicidade;
    }

    /**
     * Returns the stored list, not a copy, so callers can change it in place.
     */
    public List<Banner> getBanners() {
        return banners;
    }

    /**
     * Stores the caller's list itself, so changes made later through addBanners or by the caller
     * are visible to both.
     */
    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    /**
     * Needs setBanners to have been given a list that supports add; before that banners is null
     * and this throws NullPointerException.
     */
    public void addBanners(Banner banner) {
        banners.add(banner);
    }

    public String getSobre() {
        return sobre;
    }

    public void setSobre(String sobre) {
        this.sobre = sobre;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public void setRegisterUrl(String registerUrl) {
        this.registerUrl = registerUrl;
    }

    public String getCadastroUrl() {
        return cadastroUrl;
    }

    public void setCadastroUrl(String cadastroUrl) {
        this.cadastroUrl = cadastroUrl;
    }

    public String getForgetUrl() {
        return forgetUrl;
    }

    public void setForgetUrl(String forgetUrl) {
        this.forgetUrl = forgetUrl;
    }

    public Boolean getAllowRegister() {
        return allowRegister;
    }

    public void setAllowRegister(Boolean allowRegister) {
        this.allowRegister = allowRegister;
    }

    public Boolean getAllowForget() {
        return allowForget;
    }

    public void setAllowForget(Boolean allowForget) {
        this.allowForget = allowForget;
    }

    public String getBackgroundportrait() {
        return backgroundportrait;
    }

    public void setBackgroundportrait(String backgroundportrait) {
        this.backgroundportrait = backgroundportrait;
    }

    public String getBackgroundlandscape() {
        return backgroundlandscape;
    }

    public void setBackgroundlandscape(String backgroundlandscape) {
        this.backgroundlandscape = backgroundlandscape;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    public void setPermissionUrl(String permissionUrl) {
        this.permissionUrl = permissionUrl;
    }

    public String getPostItUrl() {
        return postItUrl;
    }

    public void setPostItUrl(String postItUrl) {
        this.postItUrl = postItUrl;
    }

    public String getContactUrl() {
        return contactUrl;
    }
    public void setContactUrl(String contactUrl) {
        this.contactUrl = contactUrl;
    }

    public String getLojaProdutoUrl() {
        return lojaProdutoUrl;
    }

    public void setLojaProdutoUrl(String lojaProdutoUrl) {
        this.lojaProdutoUrl = lojaProdutoUrl;
    }

    public String getUrlForgetUsername() {
        return urlForgetUsername;
    }

    public void setUrlForgetUsername(String urlForgetUsername) {
        this.urlForgetUsername = urlForgetUsername;
    }

    public String getCategoryIssueUrl() {
        return categoryIssueUrl;
    }

    public void setCategoryIssueUrl(String categoryIssueUrl) {
        this.categoryIssueUrl = categoryIssueUrl;
    }

    public boolean isBackgroundIssue() {
        return isBackgroundIssue;
    }

    public void setBackgroundIssue(boolean backgroundIssue) {
        isBackgroundIssue = backgroundIssue;
    }

    public String getBackgroundIssueColor() {
        return backgroundIssueColor;
    }

    public void setBackgroundIssueColor(String backgroundIssueColor) {
        // The argument must not be null, since isEmpty is called on it. A non-empty value without
        // a leading '#' gets one, so "1A2B3C" is stored as "#1A2B3C", while "#1A2B3C" and "" are
        // stored as given.
        if (!backgroundIssueColor.isEmpty() && !backgroundIssueColor.startsWith("#")) {
            this.backgroundIssueColor = "#"+backgroundIssueColor;
        } else {
            this.backgroundIssueColor = backgroundIssueColor;
        }
    }

    public String getBackgroundIssueFontColor() {
        return backgroundIssueFontColor;
    }

    public void setBackgroundIssueFontColor(String backgroundIssueFontColor) {
        // Same normalisation as setBackgroundIssueColor: "FFFFFF" becomes "#FFFFFF", and a null
        // argument throws NullPointerException.
        if (!backgroundIssueFontColor.isEmpty() && !backgroundIssueFontColor.startsWith("#")) {
            this.backgroundIssueFontColor = "#"+backgroundIssueFontColor;
        } else {
            this.backgroundIssueFontColor = backgroundIssueFontColor;
        }
    }

    public Boolean getAllowPreviewEditions() {
        return allowPreviewEditions;
    }

    public void setAllowPreviewEditions(Boolean allowPreviewEditions) {
        this.allowPreviewEditions = allowPreviewEditions;
    }
}
