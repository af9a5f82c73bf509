package com.maven.news;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.host.Host;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.adapter.TagAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The classic tag bar (TagsFragment) on a large screen when the skin is not
// "newspaper"; the app answers the skin through MavenFlipApp.getSkin.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-xhdpi", application = ClassicTagsTest.ClassicApp.class)
public class ClassicTagsTest {

    public static class ClassicApp extends MavenFlipApp {
        @Override
        public String getSkin() {
            return "classic";
        }
    }

    @Test
    public void classicTagBarSelectsCategoriesAndMarksTheDrawerPage() throws Exception {
        NewsActivity act = Host.startApp();
        RecyclerView bar = act.findViewById(R.id.recycler_tags);
        Host.waitFor(() -> bar.getAdapter().getItemCount() > 1, 5000);
        TagAdapter tags = (TagAdapter) bar.getAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < tags.getItemCount(); i++) ids.add(tags.getItem(i).getId());
        assertEquals(Arrays.asList(0, 10, 11, 12, 13, 14, 15, 90, 20, 31, 32, 33), ids);

        NewsScreenTest.tap(act, R.id.recycler_tags, 2);
        assertEquals(Arrays.asList(102, 106, 107, 109, 113), NewsScreenTest.waitFeed(act, 102, 106, 107, 109, 113));
        assertEquals(11, act.getTagAdapter().getItemSelectedId());
        assertEquals(11, Host.drawer(act).getItemSelectedId());

        NewsScreenTest.tap(act, R.id.news_drawer, 5);
        assertEquals(Arrays.asList(103, 110, 114), NewsScreenTest.waitFeed(act, 103, 110, 114));
        assertEquals(12, act.getTagAdapter().getItemSelectedId());

        // Classificados (id 20, 9th tag) has a page: it opens, and its tag is the one enlarged (8dp at
        // xhdpi), also on a bar narrower than its tags and scrolled to its end.
        bar.getLayoutParams().width = 100;
        bar.requestLayout();
        Host.settle();
        bar.scrollToPosition(ids.size() - 1);
        Host.settle();
        NewsScreenTest.tap(act, R.id.news_drawer, 10);
        assertEquals("http://localhost:8089/pages/classificados.html", shadowOf(act).getNextStartedActivity().getStringExtra("url"));
        assertEquals(16, bar.findViewHolderForAdapterPosition(8).itemView.getPaddingLeft());
        assertEquals(8, bar.findViewHolderForAdapterPosition(ids.size() - 1).itemView.getPaddingLeft());

        // Outside the newspaper skin a location grant opens nothing further.
        Host.tapDrawer(act, "Minha Região");
        String[] location = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
        shadowOf(act.getApplication()).grantPermissions(location);
        act.onRequestPermissionsResult(1, location, new int[]{0, 0});
        assertEquals(12, act.getSelectedId());
    }
}
