package com.maven.noticias.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.util.ScalableTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal tag list of the classic skin (TagsFragment); the twin of TagAdapterNews. The
 * highlighted tag is tracked by item id, not by position.
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagsHolder> {
    private final List<DrawerItem> drawerItems;
    private final Context context;

    private int itemSelectedId;

    public int getItemSelectedId() {
        return this.itemSelectedId;
    }

    public void setItemSelectedId(int itemSelectedId) {
        this.itemSelectedId = itemSelectedId;
    }

    /**
     * A negative position falls back to the first item, so the list must not be empty then. A
     * position past the end throws IndexOutOfBoundsException.
     */
    public DrawerItem getItem(int position) {
        if (position >= 0)
            return drawerItems.get(position);

        return drawerItems.get(0);
    }

    public TagAdapter(Context context, List<DrawerItem> drawerItems) {
        this.context = context;

        // The list is copied, so addAll never changes the caller's list.
        this.drawerItems = new ArrayList<>();
        this.drawerItems.addAll(drawerItems);
    }

    /**
     * Same filter as TagAdapterNews: items of type "A" are dropped, the rest are kept only for
     * environment "T", "M" or "A".
     */
    public void addAll(List<DrawerItem> list) {
        for (int i = 0; i < list.size(); i++) {
            DrawerItem item = list.get(i);
            if (!item.getType().equals("A")) {
                if (item.getEnvironment().equals("T") || item.getEnvironment().equals("M") || item.getEnvironment().equals("A"))
                    drawerItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public TagsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.it_tags, parent, false);
        return new TagsHolder(view);
    }

    @Override
    public void onBindViewHolder(TagsHolder holder, int position) {
        DrawerItem item = drawerItems.get(position);
        holder.tagName.setText(item.getName());

        // Both branches set the state and the color because holders are reused.
        if (item.getId() == itemSelectedId) {
            holder.bg.setSelected(true);
            holder.tagName.setTextColor(context.getResources().getColor(R.color.black_shadow));
        } else {
            holder.bg.setSelected(false);
            holder.tagName.setTextColor(context.getResources().getColor(R.color.tag_color_neutral));
        }
    }

    @Override
    public int getItemCount() {
        return drawerItems.size();
    }

    public class TagsHolder extends RecyclerView.ViewHolder {
        ScalableTextView tagName;
        FrameLayout bg;

        public TagsHolder(View view) {
            super(view);
            this.tagName = (ScalableTextView) view.findViewById(R.id.tag_name);
            this.bg = (FrameLayout) view.findViewById(R.id.tag_frame);

            MavenFlipApp.addTV(tagName);
        }
    }
}
