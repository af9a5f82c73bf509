/*
 * Holds an article's fields with getters and setters. isBloqueioPaywall and doesPermitComms turn
 * the flag strings into booleans, ignoring case and treating null or any other value as false. The
 * instances are Serializable, so they can be passed in Intent extras, as WebViewActivity reads the
 * "news" extra.
 */
package com.maven.noticias.model;

import java.io.Serializable;

/**
 * One article (or banner/video card) of the news service. Flags from the service are "S"/"N".
 * read and favorite are local marks, not sent by the service.
 */
public class News implements Serializable, Comparable<News> {

    /**
     * equals and hashCode are not overridden, so list lookups such as indexOf in
     * NewsAdapter.removeNews match only the very same instance, not another one with an equal id.
     */
    private double id;
    private String title;
    private String category;
    private String url;
    private String html;
    private String type;
    private String bloqueioPaywall;
    private String permiteComentarios;
    private String permiteCompartilhar;
    private int commentsCount;
    private double importance;
    private long timestamp;
    private String publicationDateLabel;
    private String videoCapa;
    private String videoCapaAutoPlay;
    /**
     * Layout model read by NewsAdapter: 4 and 5 become section rows, and 2 and 3 may show the
     * editorial category.
     */
    private int newModel;
    /**
     * The colour strings go to Color.parseColor when they are not empty, so they must be in a form
     * it accepts, such as "#RRGGBB"; null or empty keeps the row's own look.
     */
    private String backgroundColor;
    private String editorialColor;
    private String editorialBackColor;
    private String defaultColor;
    /**
     * NewsAdapter overwrites this from the Repository each time it takes the article in.
     */
    private boolean read;
    private boolean favorite;

    public double getId() {
        return id;
    }

    public void setId(double id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBloqueioPaywall() {
        return bloqueioPaywall;
    }

    public void setBloqueioPaywall(String bloqueioPaywall) {
        this.bloqueioPaywall = bloqueioPaywall;
    }

    public boolean isBloqueioPaywall() {
        // Calling equalsIgnoreCase on the constant cannot throw for a null field. For example, "S"
        // or "s" gives true, and "N" or null gives false.
        return "S".equalsIgnoreCase(bloqueioPaywall);
    }

    public boolean doesPermitComms() {
        return "S".equalsIgnoreCase(permiteComentarios);
    }

    public void setPermiteComentarios(String permiteComentarios) {
        this.permiteComentarios = permiteComentarios;
    }

    public void setPermiteCompartilhar(String permiteCompartilhar) {
        this.permiteCompartilhar = permiteCompartilhar;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public double getImportance() {
        return importance;
    }

    public void setImportance(double importance) {
        this.importance = importance;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPublicationDateLabel(String publicationDateLabel) {
        this.publicationDateLabel = publicationDateLabel;
    }

    public void setVideoCapa(String videoCapa) {
        this.videoCapa = videoCapa;
    }

    public void setVideoCapaAutoPlay(String videoCapaAutoPlay) {
        this.videoCapaAutoPlay = videoCapaAutoPlay;
    }

    public int getNewModel() {
        return newModel;
    }

    public void setNewModel(int newModel) {
        this.newModel = newModel;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getEditorialColor() {
        return editorialColor;
    }

    public void setEditorialColor(String editorialColor) {
        this.editorialColor = editorialColor;
    }

    public String getEditorialBackColor() {
        return editorialBackColor;
    }

    public void setEditorialBackColor(String editorialBackColor) {
        this.editorialBackColor = editorialBackColor;
    }

    public String getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(String defaultColor) {
        this.defaultColor = defaultColor;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /** Newest first; equal timestamps by id. */
    @Override
    public int compareTo(News other) {
        // The arguments are swapped so that the sort runs in descending order. Take this.timestamp
        // = 200 and other.timestamp = 100: Long.compare(100, 200) returns -1, so the newer article
        // sorts first.
        int byTime = Long.compare(other.timestamp, timestamp);
        // Double.compare gives a total order, even for NaN. For example, ids 3.0 and 7.0 with the
        // same timestamp return -1, so the smaller id comes first.
        return byTime != 0 ? byTime : Double.compare(id, other.id);
    }

    /** The title (analytics labels print the article this way). */
    @Override
    public String toString() {
        // Returns null when no title was set; string concatenation then prints "null".
        return title;
    }
}
