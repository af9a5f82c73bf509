package com.maven.mavenflip.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of an edition: its size in page pixels, its link hotspots, and the PDF file name
 * (pdf) inside the edition's folder (ed). Serializable, so it can be passed in a Bundle.
 */
public class Page implements Serializable {
    private int width;
    private int height;
    private List<Link> links = new ArrayList<>();
    private String pdf;
    private String ed;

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

    public List<Link> getLinks() {
        return links;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getEd() {
        return ed;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }
}
