/*
 * Backs a RecyclerView of drawer entries: each row shows its item's name and is highlighted when
 * the item's id equals itemSelectedId. The adapter owns a copy of the given list. addAll appends
 * to that copy and getAll returns it as is, so neither change shows until the caller notifies the
 * adapter. setItemSelectedId only stores the id, so rows repaint only when they are bound again.
 */
package com.maven.noticias.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.util.ScalableTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer entries. The highlighted entry is tracked by item id, not by position.
 */
public class DrawerItemAdapter extends RecyclerView.Adapter<DrawerItemAdapter.DrawerHolder> {
    private final ArrayList<DrawerItem> drawerItems;
    private final Context context;

    /**
     * Compared with DrawerItem.getId in onBindViewHolder; an id that matches no item leaves every
     * row unhighlighted.
     */
    private int itemSelectedId;

    public DrawerItemAdapter(Context context, ArrayList<DrawerItem> drawerItems, int selectedId) {
        this.context = context;
        // Copied, like TagAdapterNews: addAll never changes the caller's list.
        this.drawerItems = new ArrayList<>(drawerItems);
        this.itemSelectedId = selectedId;
    }

    public int getItemSelectedId() {
        return this.itemSelectedId;
    }

    public void setItemSelectedId(int itemSelectedId) {
        this.itemSelectedId = itemSelectedId;
    }

    public DrawerItem getItem(int position) {
        return drawerItems.get(position);
    }

    /**
     * Scans the list in order and returns the first item with that id, or null when none matches,
     * so with duplicate ids the earliest item wins.
     */
    public DrawerItem getItemById(int id) {
        for (DrawerItem item : drawerItems) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Appends the items; the caller refreshes the list.
     */
    public void addAll(ArrayList<DrawerItem> items) {
        drawerItems.addAll(items);
    }

    /**
     * The adapter's own list (an ArrayList, so it can be saved as Serializable).
     */
    public List<DrawerItem> getAll() {
        return drawerItems;
    }

    @Override
    public DrawerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.it_drawer_item, parent, false);
        return new DrawerHolder(view);
    }

    @Override
    public void onBindViewHolder(DrawerHolder holder, int position) {
        DrawerItem item = drawerItems.get(position);
        holder.name.setText(item.getName());

        // Both branches set the state because holders are reused.
        boolean selected = item.getId() == itemSelectedId;
        holder.itemView.setSelected(selected);
        // Colour 0 is fully transparent, which clears a highlight left over from the item this
        // holder showed before.
        holder.itemView.setBackgroundColor(selected ? context.getResources().getColor(R.color.news_ui_selected_bg) : 0);
    }

    @Override
    public int getItemCount() {
        return drawerItems.size();
    }

    public class DrawerHolder extends RecyclerView.ViewHolder {
        ScalableTextView name;

        public DrawerHolder(View view) {
            super(view);
            this.name = view.findViewById(R.id.drawer_name);

            // Runs once per holder rather than once per bind, so a recycled row is registered only
            // once.
            MavenFlipApp.addTV(name);
        }
    }
}
