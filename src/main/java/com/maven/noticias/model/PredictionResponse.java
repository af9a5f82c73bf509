package com.maven.noticias.model;

import java.util.ArrayList;

/**
 * The articles suggested for a search text.
 */
public class PredictionResponse {

    private ArrayList<News> news;

    public ArrayList<News> getNews() {
        return news;
    }
}
