package com.maven.noticias.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.model.News;
import com.maven.noticias.util.ScalableTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The news feed. Articles show their title, dimmed when the Repository had them read as they came
 * in (or once opened); the custom
 * home's section header and footer (models 4 and 5) are section rows. The colours that the custom
 * home sets tint a row; an empty one keeps the row's own look. With "ocultar_lidas" on, the feed
 * leaves read articles out. Apart from removeNews and removeSearchResults, changes to the list
 * are refreshed by the caller.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {
    private static final int ROW = 0, SECTION = 1;
    private final ArrayList<News> arrNews;
    private final Repository datasource;
    private final NewsActivity activity;
    private boolean searchResults;

    /**
     * The given list is the adapter's own: getArrNews returns it, less the read articles that are
     * hidden. The column count is not needed here: the caller's SpanSizeLookup sets the spans.
     */
    public NewsAdapter(ArrayList<News> arrNews, Context context, int columns) {
        this.arrNews = arrNews;
        this.datasource = ((MavenFlipApp) context.getApplicationContext()).getDatasourceReadonly();
        this.activity = (NewsActivity) context;
        markRead(arrNews);
    }

    /**
     * Search mode: the items are search results until removeSearchResults.
     */
    public NewsAdapter(Context context, ArrayList<News> arrNews) {
        this.arrNews = arrNews;
        this.datasource = ((MavenFlipApp) context.getApplicationContext()).getDatasourceReadonly();
        this.activity = (NewsActivity) context;
        this.searchResults = true;
        markRead(arrNews);
    }

    /**
     * Each article takes its read state from the Repository as it comes in; the feed hides the read
     * ones when so set. Search results and the favourites list show them all.
     */
    private void markRead(List<News> news) {
        for (News n : news) {
            n.setRead(datasource.isNewsRead(n.getId()));
        }
        if (!searchResults && activity.getSelectedId() != NewsActivity.TAG_FAV && datasource.getConfig("ocultar_lidas").equals("1")) {
            news.removeIf(News::isRead);
        }
    }

    public ArrayList<News> getArrNews() {
        return arrNews;
    }

    /**
     * atTop puts the items before the present ones (new articles since the last load), otherwise
     * they are appended (next page).
     */
    public void addAll(ArrayList<News> news, boolean atTop) {
        markRead(news);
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
    public int getItemViewType(int position) {
        int model = arrNews.get(position).getNewModel();
        return model == 4 || model == 5 ? SECTION : ROW;
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == SECTION ? R.layout.it_news_section : R.layout.it_news, parent, false);
        return new NewsHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsHolder holder, int position) {
        News news = arrNews.get(position);
        holder.title.setText(news.getTitle());
        holder.title.setAlpha(news.isRead() ? 0.5f : 1f);
        holder.itemView.setBackground(background(news.getBackgroundColor(), holder.background));
        holder.title.setTextColor(textColor(news.getDefaultColor(), holder.titleColors));
        if (holder.category != null) {
            // The editorial colours mark the category of the custom home's lead and item rows.
            boolean editorial = (news.getNewModel() == 2 || news.getNewModel() == 3) && isSet(news.getCategory());
            holder.category.setVisibility(editorial ? View.VISIBLE : View.GONE);
            holder.category.setText(news.getCategory());
            holder.category.setTextColor(textColor(news.getEditorialColor(), holder.titleColors));
            holder.category.setBackground(background(news.getEditorialBackColor(), null));
        }
    }

    private static boolean isSet(String color) {
        return color != null && !color.isEmpty();
    }

    /** The colour as a background, or the view's own background when the colour is empty. */
    private static Drawable background(String color, Drawable own) {
        return isSet(color) ? new ColorDrawable(Color.parseColor(color)) : own;
    }

    private static ColorStateList textColor(String color, ColorStateList own) {
        return isSet(color) ? ColorStateList.valueOf(Color.parseColor(color)) : own;
    }

    @Override
    public int getItemCount() {
        return arrNews.size();
    }

    public class NewsHolder extends RecyclerView.ViewHolder {
        ScalableTextView title;
        TextView category;
        final Drawable background;
        final ColorStateList titleColors;

        public NewsHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.news_title);
            this.category = view.findViewById(R.id.news_category);
            this.background = view.getBackground();
            this.titleColors = title.getTextColors();

            MavenFlipApp.addTV(title);
        }
    }
}
