/*
 * Host.startApp has already waited for the feed to arrive, so the listings show the settled home
 * screen. Each listing checks its view or adapter first, so one that is absent leaves just its
 * heading in the output.
 */
package com.maven.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.R;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.adapter.DrawerItemAdapter;
import com.maven.noticias.adapter.NewsAdapter;
import com.maven.noticias.adapter.TagAdapterNews;
import com.maven.noticias.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// Starts the app as its host would (README: the start command): the backend stand-in, the
// manifest's launcher, then the news screen it opens; prints what the screen shows and writes
// target/news-home.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsActivity news = Host.startApp();
        RecyclerView feed = news.findViewById(R.id.recycler_news);

        // The drawer adapter may still be null, which the loop condition covers.
        DrawerItemAdapter drawer = (DrawerItemAdapter) ((RecyclerView) news.findViewById(R.id.news_drawer)).getAdapter();
        System.out.println("Drawer:");
        for (int i = 0; drawer != null && i < drawer.getItemCount(); i++) {
            System.out.println("  " + drawer.getItem(i).getName());
        }
        RecyclerView tags = news.findViewById(R.id.recycler_tags);
        System.out.println("Tag bar:");
        // The tag bar view may be absent or have no adapter; either way the loop prints nothing.
        for (int i = 0; tags != null && tags.getAdapter() != null && i < tags.getAdapter().getItemCount(); i++) {
            System.out.println("  " + ((TagAdapterNews) tags.getAdapter()).getItem(i).getName());
        }
        System.out.println("Feed:");
        // instanceof is also false for a null adapter, so no cast is tried then.
        if (feed.getAdapter() instanceof NewsAdapter) {
            for (News item : ((NewsAdapter) feed.getAdapter()).getArrNews()) {
                System.out.println("  " + item.getTitle());
            }
        }

        View root = news.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/news-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
