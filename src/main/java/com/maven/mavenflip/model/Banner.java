package com.maven.mavenflip.model;

/**
 * A banner of the publish feed: its size, link, type, image source, media and html text.
 */
public class Banner {
    private Integer height;
    private Integer width;
    private String link;
    private String type;
    private String src;
    private String media;
    private String html;

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
