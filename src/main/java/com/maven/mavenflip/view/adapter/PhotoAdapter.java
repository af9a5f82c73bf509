/*
 * Feeds a ViewPager one ImageView per string in pics. instantiateItem builds the page, adds it to
 * the container and returns the view itself as the page's key, which is why isViewFromObject
 * compares by identity and destroyItem removes the key object as a view.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One page per picture. A picture starting with "http://" or "https://" is loaded with Glide;
 * anything else is a local file path.
 */
public class PhotoAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<String> pics;

    public PhotoAdapter(Context context, ArrayList<String> pics) {
        this.context = context;
        this.pics = pics;
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String pic = pics.get(position);
        if (pic.startsWith("http://") || pic.startsWith("https://")) {
            Glide.with(context).load(pic).into(imageView);
        } else {
            // Decodes synchronously on the main thread at full size; decodeFile returns null for
            // an unreadable path, which leaves the page blank.
            imageView.setImageBitmap(BitmapFactory.decodeFile(pic));
        }
        // The page fills the pager in both directions.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
