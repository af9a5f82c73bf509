package com.maven.noticias.model;

import java.io.Serializable;

/**
 * A menu item of the news service: a category (tag) or a link. type "A" is inert, "W" opens
 * pageUrl as whatsapp://, email:// or a URL; appHorizontal/appVertical ("S"/"N") put it in the tag
 * bar and the drawer; environment is "T", "M" or "A".
 */
public class DrawerItem implements Serializable {

    private int id;
    private String name;
    private String pageUrl;
    private String type;
    private String environment;
    private String appHorizontal;
    private String appVertical;
    private int order;

    public DrawerItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getType() {
        return type;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getAppHorizontal() {
        return appHorizontal;
    }

    public String getAppVertical() {
        return appVertical;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
