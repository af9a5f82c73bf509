/*
 * Robolectric tests of the custom home. A shadow makes Resources.getBoolean return true for
 * R.bool.homeNewsCustom and passes every other id to the real method. Each test chooses the served
 * data before starting the app. Rows are compared as model-and-title strings read from the feed,
 * in HOME's order. restore() clears the data property and stops BackendServer after each test, so
 * later tests see the default data.
 */
package com.maven.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.maven.host.Host;
import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.SplashActivity;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.model.News;
import com.maven.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

// The other flavour's custom home (homeNewsCustom true), built from a data file that holds its
// banner pool (tag 1), highlights (tag 2) and four of its sections by drawer name.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CustomHomeTest.HomeNewsCustom.class)
public class CustomHomeTest {

    @Implements(Resources.class)
    public static class HomeNewsCustom extends ShadowResources {
        @RealObject
        Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            return id == R.bool.homeNewsCustom || reflector(ResourcesDirect.class, real).getBoolean(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesDirect {
        @Direct
        boolean getBoolean(int id);
    }

    @After
    public void restore() {
        System.clearProperty("backend.data");
        BackendServer.stop();
    }

    /**
     * Each entry is a row's model value, a space and its title, as rows() builds them; order
     * matters, since the comparison is on the whole list.
     */
    static final List<String> HOME = List.of("1 Banner 1", "2 Destaque 1", "3 Destaque 2", "3 Destaque 3", "3 Destaque 4",
            "3 Destaque 5", "1 Banner 2", "4 COLUNISTAS", "3 Coluna 1", "3 Coluna 2", "5 MAIS COLUNISTAS",
            "4 NEGÓCIOS", "3 Negócio 1", "3 Negócio 2", "3 Negócio 3", "3 Negócio 4", "5 MAIS NEGÓCIOS",
            "1 Banner 3", "4 POLÍTICA", "3 Política 1", "5 MAIS POLÍTICA", "1 Banner 4", "1 Banner 5",
            "4 POLÍCIA", "3 Polícia 1", "5 MAIS POLÍCIA");

    @Test
    public void homeComesUpOnceInOrderWithSectionColours() throws Exception {
        // The system property selects the data file; restore() clears it after the test.
        System.setProperty("backend.data", "src/test/resources/custom-home.json");
        NewsActivity act = Host.startApp();
        assertTrue(Host.waitFor(() -> rows(act).size() >= HOME.size(), 15000));
        // Waits the full second with a condition that never holds; if the home were built twice,
        // the rows would now outnumber HOME and the equality below would fail.
        Host.waitFor(() -> false, 1000); // a second build would add to the rows now
        assertEquals(HOME, rows(act));

        RecyclerView list = act.findViewById(R.id.recycler_news);
        // By their places in HOME, row 7 is the first section header, 1 the first highlight, 12
        // the first business item and 0 the first banner.
        View header = Host.row(list, 7), lead = Host.row(list, 1), item = Host.row(list, 12), banner = Host.row(list, 0);
        assertColours(header, 0xFF004A83, 0xFFFFFFFF);
        assertColours(lead, 0xFFFFFFFF, 0xFF000000);
        assertColours(item, 0xFFE5E5E5, 0xFF000000);
        TextView category = item.findViewById(R.id.news_category);
        assertEquals("Negócios", category.getText().toString());
        assertEquals(0xFFFFFFFF, category.getCurrentTextColor());
        assertEquals(0xFF004A83, ((ColorDrawable) category.getBackground()).getColor());
        assertTrue(!(banner.getBackground() instanceof ColorDrawable)); // no colours: the row's own look
    }

    // A pool of two banners: the later BANNER sections are left out, the rest comes up. With no
    // banner the home says so.
    @Test
    public void bannerSectionsBeyondThePoolAreLeftOut() throws Exception {
        // Removing index 2 three times drops the three articles after the first two, the ones the
        // trailing comment names, leaving a pool of two. The home must then omit the Banner 3, 4
        // and 5 rows and keep every other row in order.
        JsonObject data = Host.data("src/test/resources/custom-home.json");
        for (int i = 0; i < 3; i++) {
            data.getAsJsonArray("articles").remove(2); // Banners 3 to 5
        }
        Host.serve(data);
        NewsActivity act = Host.startApp();
        List<String> expected = new ArrayList<>(HOME);
        expected.removeAll(List.of("1 Banner 3", "1 Banner 4", "1 Banner 5"));
        Host.waitFor(() -> rows(act).size() >= expected.size(), 15000);
        assertEquals(expected, rows(act));

        // Removing index 0 twice empties the banner pool; a fresh SplashActivity start must then
        // show the banner error toast.
        data.getAsJsonArray("articles").remove(0);
        data.getAsJsonArray("articles").remove(0);
        Host.serve(data);
        // Cleared so the check below sees only the toast from this new start.
        ShadowToast.reset();
        Host.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), NewsActivity.class);
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("Ocorreu um erro ao buscar os banners", ShadowToast.getTextOfLatestToast());
    }

    static void assertColours(View row, int background, int text) {
        // The cast throws ClassCastException when the row has no plain colour background.
        assertEquals(background, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(text, ((TextView) row.findViewById(R.id.news_title)).getCurrentTextColor());
    }

    static List<String> rows(NewsActivity act) {
        List<String> rows = new ArrayList<>();
        for (News n : Host.feed(act)) {
            rows.add(n.getNewModel() + " " + n.getTitle());
        }
        return rows;
    }
}
