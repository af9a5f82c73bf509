/*
 * Holds a page of News with its totals and first/last flags, each read through a getter and none
 * set by the shown code.
 */
package com.maven.noticias.model;

import java.util.ArrayList;

/**
 * One page of articles with its page metadata.
 */
public class Content {

    private ArrayList<News> news;
    private long totalElements;
    private int totalPages;
    private boolean first;
    private boolean last;

    /**
     * Can be null, since nothing in this class assigns the list.
     */
    public ArrayList<News> getNews() {
        return news;
    }

    public long getTotalElements() {
        return totalElements;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public boolean getFirst() {
        return first;
    }

    public boolean getLast() {
        return last;
    }
}
