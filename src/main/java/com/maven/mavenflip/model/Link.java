package com.maven.mavenflip.model;

import java.io.Serializable;

/**
 * A link hotspot on a page. x, y, width and height are in page pixels; href is the address it
 * opens.
 */
public class Link implements Serializable {
    private int x;
    private int y;
    private int width;
    private int height;
    private String href;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
