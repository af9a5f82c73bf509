/*
 * Describes a rectangular video area on a page: integer position and size, the page it belongs to,
 * a link, a label, an icon and an online value, plus conversions of that box. getRect gives the
 * box in the same integer units, getRectF shifts it by a left margin and scales it down by a zoom,
 * and getRectPer expresses it as fractions of a given page size. getVideo_id derives an id from
 * the link rather than returning the stored field. Being Serializable, instances can be passed
 * around as serialized objects.
 */
package com.maven.mavenflip.model;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;

public class Video implements Serializable {
    private int dbId;
    private int x;
    private int y;
    private int width;
    private int height;
    private String href;
    private int idPage;
    private String label;
    private int online;
    private int nrPage;
    private String icon;
    private String video_id;

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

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

    public Rect getRect() {
        // Right and bottom edges are x + width and y + height, so x=10, y=20, width=100, height=50
        // gives (10, 20, 110, 70).
        return new Rect( x,  y,  x + width, y + height);
    }
    /**
     * marginLeft is added to both horizontal edges before scaling, and each quotient is truncated
     * before becoming a float: x=100, marginLeft=10, width=50, zoom=3 gives left 36 and right 53.
     * A zoom of 0 throws ArithmeticException.
     */
    public RectF getRectF(int zoom, int marginLeft) {
        // integer division by the zoom factor
        return new RectF((x + marginLeft) / zoom, y / zoom, (x + marginLeft + width) / zoom, (y + height) / zoom);
    }
    /**
     * Float division gives edges as fractions of largura and altura, so x=50, width=100 on largura
     * 200 gives left 0.25 and right 0.75.
     */
    public RectF getRectPer(int largura, int altura) {
        return new RectF(x / (float) largura, y / (float) altura, (x + width) / (float) largura, (y + height) / (float) altura);
    }

    public String getHref() {
        return href;
    }
    public void setHref(String href) {
        this.href = href;
    }

    public int getIdPage() {
        return idPage;
    }
    public void setIdPage(int idPage) {
        this.idPage = idPage;
    }

    public int getNrPage() {
        return nrPage;
    }
    public void setNrPage(int nrPage) {
        this.nrPage = nrPage;
    }

    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    public int getOnline() {
        return online;
    }
    public void setOnline(int online) {
        this.online = online;
    }

    public String getVideo_id() {
        // href must be set. Takes the text between the first "v=" and any next "v=", then cuts it
        // at the first '&', so "watch?v=abc123&t=10" yields "abc123"; an href without "v=" yields
        // an empty string.
        if (href.contains("v=")) {
            String videoId = href.split("v=")[1];
            int ampersandPosition = videoId.indexOf('&');
            if(ampersandPosition != -1) {
                videoId = videoId.substring(0, ampersandPosition);
            }
            return videoId;
        }
        return "";
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
