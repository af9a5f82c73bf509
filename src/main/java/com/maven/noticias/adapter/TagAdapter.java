package com.maven.noticias.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.maven.mavenflip.R;
import com.maven.noticias.model.DrawerItem;

import java.util.List;

/**
 * Horizontal tag list of the classic skin (TagsFragment): TagAdapterNews with the classic row.
 */
public class TagAdapter extends TagAdapterNews {

    public TagAdapter(Context context, List<DrawerItem> drawerItems) {
        super(context, drawerItems);
    }

    @Override
    public TagsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.it_tags, parent, false));
    }
}
