package com.maven.noticias.model;

import java.io.Serializable;

/**
 * A radio station: its name and the url of its stream. selected is local.
 */
public class Radio implements Serializable {

    private String name;
    private String url;
    private boolean selected;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
