/*
 * Feeds a horizontal list of tag entries to a RecyclerView. It keeps its own copy of the starting
 * items and appends more through addAll, which keeps only entries whose type is not "A" and whose
 * environment is "T", "M" or "A". Each row shows the entry's name. The row whose id equals
 * itemSelectedId is drawn as selected with a darker text color, and callers set that id and then
 * call notifyDataSetChanged to redraw.
 */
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

public class TagAdapterNews extends RecyclerView.Adapter<TagAdapterNews.TagsHolder> {
    private final List<DrawerItem> drawerItems;
    private final LayoutInflater inflater;
    private final Context context;
    private final int normalPadding;
    private final int largePadding;

    /**
     * Id, not position, of the highlighted entry; it is 0 until set, and setting it alone does not
     * redraw any row.
     */
    private int itemSelectedId;

    public int getItemSelectedId() {
        return this.itemSelectedId;
    }

    public void setItemSelectedId(int itemSelectedId) {
        this.itemSelectedId = itemSelectedId;
    }

    /**
     * A negative position falls back to the first entry, so getItem(-1) returns item 0; positions
     * past the end go straight to the list, which throws IndexOutOfBoundsException.
     */
    public DrawerItem getItem(int position) {
        if (position >= 0)
            return drawerItems.get(position);

        return drawerItems.get(0);
    }

    /**
     * Linear scan that returns the first entry carrying the id, or null when none matches.
     */
    public DrawerItem getItemById(int id) {
        for (int i = 0; i < drawerItems.size(); i++) {
            DrawerItem item = drawerItems.get(i);
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public TagAdapterNews(Context context, List<DrawerItem> drawerItems) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // The given list is copied, so later changes to the caller's list do not reach the
        // adapter, and addAll never touches the caller's list.
        this.drawerItems = new ArrayList<>();
        this.drawerItems.addAll(drawerItems);

        // 12 and 20 density-independent pixels converted to pixels and rounded up; at density 1.5
        // these become 18 and 30.
        this.normalPadding = (int) Math.ceil(context.getResources().getDisplayMetrics().density * 12);
        this.largePadding = (int) Math.ceil(context.getResources().getDisplayMetrics().density * 20);
    }

    public void addAll(List<DrawerItem> list) {
        for (int i = 0; i < list.size(); i++) {
            DrawerItem item = list.get(i);
            if (!item.getType().equals("A")) {
                // A definir de qual ambiente as categorias devem ser filtradas. Ao chamar o servico deve-se utilizar o parametro debug passando true ou false
                if (item.getEnvironment().equals("T") || item.getEnvironment().equals("M") || item.getEnvironment().equals("A"))
                    drawerItems.add(item);
            }
        }
        // One full redraw after the whole batch has been filtered, rather than one per added item.
        notifyDataSetChanged();
    }

    @Override
    public TagsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.it_tags_newspaper, parent, false);
        return new TagsHolder(view);
    }

    @Override
    public void onBindViewHolder(TagsHolder holder, int position) {
        DrawerItem item = drawerItems.get(position);
        holder.tagName.setText(item.getName());

        // Matching is by id, so every entry sharing the selected id is highlighted. Both branches
        // set the selected state and the color because a recycled row keeps whatever look it had
        // for its previous position.
        if (drawerItems.get(position).getId() == itemSelectedId) {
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
            this.tagName = view.findViewById(R.id.tag_name);
            this.bg = view.findViewById(R.id.tag_frame);

            MavenFlipApp.addTV(tagName);
        }
    }
}
