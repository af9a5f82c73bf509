package com.maven.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.SplashActivity;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.adapter.DrawerItemAdapter;
import com.maven.noticias.adapter.NewsAdapter;
import com.maven.noticias.model.News;
import com.maven.stub.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

// The host's part under Robolectric: the backend stand-in, the main looper, and the activities
// that an activity asks the system to start.
public final class Host {

    private Host() {
    }

    public static void startBackend() throws Exception {
        BackendServer.start(8089);
    }

    // The data file that the stand-in ships, for a test to read or change.
    public static JsonObject shippedData() throws IOException {
        return data("stubs/backend-data.json");
    }

    // A data file in the stand-in's form, for a test to read or change.
    public static JsonObject data(String path) throws IOException {
        return JsonParser.parseString(Files.readString(Path.of(path))).getAsJsonObject();
    }

    // The stand-in serves the given data from here on; the test clears "backend.data" after.
    public static void serve(JsonObject data) throws IOException {
        File file = File.createTempFile("backend", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), data.toString());
        System.setProperty("backend.data", file.getPath());
    }

    // The app from its launcher to the news home, once its feed has come in as often as the start
    // asks for it: the newspaper tag bar taps its first tag when its menu comes in, and on the plain
    // home that asks for the home feed a second time. Each first page sets a new filled adapter.
    // The custom home drops a build that a newer one replaces; its test waits for its rows.
    public static NewsActivity startApp() throws Exception {
        startBackend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivityController<NewsActivity> start = Robolectric.buildActivity(NewsActivity.class, next(splash, NewsActivity.class))
                .create().start().postCreate(null).resume();
        NewsActivity news = start.get();
        RecyclerView feed = news.findViewById(R.id.recycler_news);
        int answers = news.getApp().isNewspaper() && !news.getResources().getBoolean(R.bool.homeNewsCustom) ? 2 : 1;
        Set<RecyclerView.Adapter<?>> shown = Collections.newSetFromMap(new IdentityHashMap<>());
        // RecyclerView ends its item animations before it swaps the adapter, so each adapter is
        // noted here: from before visible() first runs the looper, and also when two answers come
        // in between two looks.
        feed.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public void endAnimations() {
                shown.add(feed.getAdapter());
                super.endAnimations();
            }
        });
        start.visible().topActivityResumed(true);
        waitFor(() -> {
            shown.add(feed.getAdapter());
            return shown.stream().filter(a -> a != null && a.getItemCount() > 0).count() >= answers;
        }, 15000);
        return news;
    }

    public static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    // Waits for the activity to start another one and starts it, as the system would.
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        return (T) Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    // Waits for the activity to ask for another one, and gives the intent.
    private static Intent next(Activity from, Class<? extends Activity> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10000);
        if (next[0] == null || !next[0].getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " to start, got " + next[0]);
        }
        return next[0];
    }

    /** Lets the frame callbacks (layout) of the main looper run. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // The row at position, laid out (on a list large enough for every row) if it is not yet.
    public static View row(RecyclerView list, int position) {
        settle();
        if (list.findViewHolderForAdapterPosition(position) == null) {
            int size = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
            list.measure(size, size);
            list.layout(0, 0, 20000, 20000);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tap(RecyclerView list, int position) throws InterruptedException {
        row(list, position).performClick();
        settle();
        waitFor(() -> false, 300);
    }

    public static DrawerItemAdapter drawer(NewsActivity news) {
        return (DrawerItemAdapter) ((RecyclerView) news.findViewById(R.id.news_drawer)).getAdapter();
    }

    public static void tapDrawer(NewsActivity news, String name) throws InterruptedException {
        for (int i = 0; i < drawer(news).getItemCount(); i++) {
            if (drawer(news).getItem(i).getName().equals(name)) {
                tap(news.findViewById(R.id.news_drawer), i);
                return;
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    public static List<News> feed(NewsActivity news) {
        return ((NewsAdapter) ((RecyclerView) news.findViewById(R.id.recycler_news)).getAdapter()).getArrNews();
    }

    public static List<String> titles(List<News> news) {
        return news.stream().map(News::getTitle).collect(Collectors.toList());
    }
}
