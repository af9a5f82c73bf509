/*
 * Binds radio stations to it_radio rows and reports taps through an optional ItemClickListener,
 * giving it the tapped row's position. Each holder sets its click handler once, in its
 * constructor, and reads the position only when tapped, so the handler stays correct when the
 * holder is rebound to another row.
 */
package com.maven.noticias.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.noticias.model.Radio;
import com.maven.noticias.util.ScalableTextView;

import java.util.ArrayList;

/**
 * The drawer's radio list: name per row, the selected radio (Radio.isSelected) highlighted. The
 * list is the caller's own, so selection changes made through getItem show on the next refresh.
 */
public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.RadioHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final ArrayList<Radio> radios;
    /**
     * Kept only to read the highlight colour when binding.
     */
    private final Context context;
    /**
     * Null until setClickListener is called; taps made while it is null are ignored.
     */
    private ItemClickListener clickListener;

    public RadioAdapter(Context context, ArrayList<Radio> radios) {
        this.context = context;
        this.radios = radios;
    }

    public Radio getItem(int position) {
        return radios.get(position);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RadioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.it_radio, parent, false);
        return new RadioHolder(view);
    }

    @Override
    public void onBindViewHolder(RadioHolder holder, int position) {
        Radio radio = radios.get(position);
        holder.name.setText(radio.getName());

        // Both branches set the state because holders are reused.
        boolean selected = radio.isSelected();
        holder.itemView.setSelected(selected);
        // Colour 0 is fully transparent, so an unselected row loses a highlight left over from its
        // previous binding.
        holder.itemView.setBackgroundColor(selected ? context.getResources().getColor(R.color.news_ui_selected_bg) : 0);
        // Bold text is a second sign of selection next to the background; passing null as the
        // typeface keeps the default family and changes only the style.
        holder.name.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return radios.size();
    }

    public class RadioHolder extends RecyclerView.ViewHolder {
        ScalableTextView name;

        public RadioHolder(View view) {
            super(view);
            this.name = view.findViewById(R.id.radio_name);

            MavenFlipApp.addTV(name);

            view.setOnClickListener(v -> {
                // This is NO_POSITION while the row is being removed or before the layout reflects
                // a change, so the check keeps such taps from reaching the listener with -1.
                int position = getBindingAdapterPosition();
                if (clickListener != null && position != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(v, position);
                }
            });
        }
    }
}
