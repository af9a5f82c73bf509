/*
 * Binds predicted articles to it_prediction rows, each row showing only the article's title in a
 * ScalableTextView that is passed to MavenFlipApp.addTV once, when the holder is created.
 */
package com.maven.noticias.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.noticias.model.News;
import com.maven.noticias.util.ScalableTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Search predictions: one title per row. A null list (no "news" in the answer) shows nothing.
 */
public class PredictionAdapter extends RecyclerView.Adapter<PredictionAdapter.PredictionHolder> {
    private final List<News> news;

    public PredictionAdapter(Context context, ArrayList<News> news) {
        // Swapping null for an empty list lets getItemCount and onBindViewHolder index the list
        // with no null checks; the context is not kept.
        this.news = news != null ? news : new ArrayList<News>();
    }

    /**
     * Returns the list the rows are bound from (the caller's list itself or the empty
     * replacement), so a row position indexes straight into it.
     */
    public List<News> getNews() {
        return news;
    }

    @Override
    public PredictionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.it_prediction, parent, false);
        return new PredictionHolder(view);
    }

    @Override
    public void onBindViewHolder(PredictionHolder holder, int position) {
        holder.title.setText(news.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    public class PredictionHolder extends RecyclerView.ViewHolder {
        ScalableTextView title;

        public PredictionHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.prediction_title);

            MavenFlipApp.addTV(title);
        }
    }
}
