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

/**
 * The news feed. Every model (1-5: banner, lead, item, section header, section footer) uses the
 * same row: the title, dimmed once read. Apart from removeNews and removeSearchResults, changes
 * to the list are refreshed by the caller.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {
    private final ArrayList<News> arrNews;
    private boolean searchResults;

    /**
     * The given list is the adapter's own: getArrNews returns it. The column count is not needed
     * here: the caller's SpanSizeLookup sets the spans.
     */
    public NewsAdapter(ArrayList<News> arrNews, Context context, int columns) {
        this.arrNews = arrNews;
    }

    /**
     * Search mode: the items are search results until removeSearchResults.
     */
    public NewsAdapter(Context context, ArrayList<News> arrNews) {
        this.arrNews = arrNews;
        this.searchResults = true;
    }

    public ArrayList<News> getArrNews() {
        return arrNews;
    }

    /**
     * atTop puts the items before the present ones (new articles since the last load), otherwise
     * they are appended (next page).
     */
    public void addAll(ArrayList<News> news, boolean atTop) {
        if (atTop) {
            arrNews.addAll(0, news);
        } else {
            arrNews.addAll(news);
        }
    }

    public void addAll(ArrayList<News> news) {
        addAll(news, false);
    }

    public void add(News news) {
        arrNews.add(news);
    }

    /**
     * Removes that very item (the one opened) and refreshes its row; an item not in the list
     * changes nothing.
     */
    public void removeNews(News news) {
        int position = arrNews.indexOf(news);
        if (position >= 0) {
            arrNews.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clearArrNews() {
        arrNews.clear();
    }

    /**
     * The rows show no video player, so there is nothing to pause.
     */
    public void pauseYoutubeVideo() {
    }

    public boolean hasSearchResults() {
        return searchResults && !arrNews.isEmpty();
    }

    public void removeSearchResults() {
        searchResults = false;
        arrNews.clear();
        notifyDataSetChanged();
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.it_news, parent, false);
        return new NewsHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsHolder holder, int position) {
        News news = arrNews.get(position);
        holder.title.setText(news.getTitle());
        holder.title.setAlpha(news.isRead() ? 0.5f : 1f);
    }

    @Override
    public int getItemCount() {
        return arrNews.size();
    }

    public class NewsHolder extends RecyclerView.ViewHolder {
        ScalableTextView title;

        public NewsHolder(View view) {
            super(view);
            this.title = (ScalableTextView) view.findViewById(R.id.news_title);

            MavenFlipApp.addTV(title);
        }
    }
}
