/*
 * Robolectric tests of the news home reached from startup. They cover the drawer and tag-bar
 * contents, category selection kept in step between the two, drawer links and back, paging, the
 * article reader's headers, comments, sharing and font size, and tag bars removed before their
 * data arrives. ClassicTagsTest also calls the static tap and waitFeed. tap drains earlier started
 * intents before tapping a row, waitFeed waits for an exact list of feed ids, and openArticle taps
 * a feed row and builds the WebViewActivity it started.
 */
package com.maven.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.maven.host.Host;
import com.maven.mavenflip.R;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.WebViewActivity;
import com.maven.noticias.adapter.TagAdapterNews;
import com.maven.noticias.fragment.TagsFragment;
import com.maven.noticias.fragment.TagsFragmentNews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

// The news home, categories, paging and the article reader, from SplashActivity.
@RunWith(RobolectricTestRunner.class)
public class NewsScreenTest {

    static List<Integer> ids(NewsActivity act) {
        // Each News id is narrowed to int, so the list compares equal to Arrays.asList of int
        // literals.
        return Host.feed(act).stream().map(n -> (int) n.getId()).collect(Collectors.toList());
    }

    static List<Integer> waitFeed(NewsActivity act, Integer... ids) throws Exception {
        // Returns the current ids even if the wait timed out, so the caller's assertEquals shows
        // the actual feed.
        Host.waitFor(() -> ids(act).equals(Arrays.asList(ids)), 5000);
        return ids(act);
    }

    static void tap(NewsActivity act, int list, int position) throws Exception {
        while (shadowOf(act).getNextStartedActivity() != null) {
            // only what this tap starts is looked at (the start asks for the notification permission)
        }
        Host.tap(act.findViewById(list), position);
    }

    static TagAdapterNews tags(NewsActivity act) {
        return (TagAdapterNews) ((RecyclerView) act.findViewById(R.id.recycler_tags)).getAdapter();
    }

    /**
     * The drawer holds more than the bar: the bar has Home, the categories, Minha Região and
     * Classificados, but not Favoritos, Edição Digital or the contact links. Tag id 0 starts
     * selected, and the feed shows articles 101 to 105.
     */
    @Test
    public void homeShowsDrawerTagBarAndFeedOfSelectedTag() throws Exception {
        NewsActivity act = Host.startApp();
        Host.waitFor(() -> Host.drawer(act).getItemCount() > 3 && tags(act).getItemCount() > 1, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < Host.drawer(act).getItemCount(); i++) names.add(Host.drawer(act).getItem(i).getName());
        assertEquals(Arrays.asList("Favoritos", "Edição Digital", "Home", "Política", "Economia", "Esportes", "Cultura",
                "Polícia", "Pará", "Minha Região", "Classificados", "Atendimento", "WhatsApp da redação", "Fale conosco",
                "Quem somos"), names);
        names.clear();
        for (int i = 0; i < tags(act).getItemCount(); i++) names.add(tags(act).getItem(i).getName());
        assertEquals(Arrays.asList("Home", "Política", "Economia", "Esportes", "Cultura", "Polícia", "Minha Região",
                "Classificados"), names);
        assertEquals(0, tags(act).getItemSelectedId());
        assertEquals(Arrays.asList(101, 102, 103, 104, 105), waitFeed(act, 101, 102, 103, 104, 105));
    }

    /**
     * Drawer position 4 is Economia in the list checked above and must select tag id 11 on the
     * bar. Bar position 3, Esportes, selects id 12 and the drawer follows, so selection is
     * mirrored both ways.
     */
    @Test
    public void categoryFromDrawerAndFromTagBarLoadsItsFeed() throws Exception {
        NewsActivity act = Host.startApp();
        tap(act, R.id.news_drawer, 4);
        assertEquals(Arrays.asList(102, 106, 107, 109, 113), waitFeed(act, 102, 106, 107, 109, 113));
        assertEquals(11, tags(act).getItemSelectedId());
        tap(act, R.id.recycler_tags, 3);
        assertEquals(Arrays.asList(103, 110, 114), waitFeed(act, 103, 110, 114));
        assertEquals(12, Host.drawer(act).getItemSelectedId());
    }

    @Test
    public void drawerLinksOpenTheirTargetAndBackClosesTheDrawer() throws Exception {
        // Drawer rows 10 to 14 are the last five entries: Classificados and Quem somos open their
        // pages, Atendimento starts nothing, and the chat and email rows start their intents.
        // Throughout, the feed stays on the home articles.
        NewsActivity act = Host.startApp();
        Intent whatsapp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=5591999990000"))
                .setPackage("com.whatsapp");
        ResolveInfo installed = new ResolveInfo();
        installed.activityInfo = new android.content.pm.ActivityInfo();
        installed.activityInfo.packageName = "com.whatsapp";
        installed.activityInfo.name = "com.whatsapp.Main";
        // Registering a resolve entry for the chat intent makes the package manager report a
        // handler, so tapping that row can start it.
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(whatsapp, installed);
        ((DrawerLayout) act.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // The drawer was opened without animation, so back sees it open at once and must close it
        // rather than finish the activity.
        act.onBackPressed();
        assertFalse(act.isFinishing());

        tap(act, R.id.news_drawer, 10);
        assertEquals("http://localhost:8089/pages/classificados.html", shadowOf(act).getNextStartedActivity().getStringExtra("url"));
        tap(act, R.id.news_drawer, 11);
        assertNull(shadowOf(act).getNextStartedActivity());
        tap(act, R.id.news_drawer, 12);
        assertEquals(whatsapp.getData(), shadowOf(act).getNextStartedActivity().getData());
        tap(act, R.id.news_drawer, 13);
        assertEquals("mailto:redacao@example.com", shadowOf(act).getNextStartedActivity().getDataString());
        tap(act, R.id.news_drawer, 14);
        Intent page = shadowOf(act).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost:8089/pages/sobre.html", page.getStringExtra("url"));
        assertEquals(Arrays.asList(101, 102, 103, 104, 105), ids(act));
    }

    /**
     * Four scrolls to the bottom each wait for the feed to grow. Afterwards the feed must hold
     * exactly ids 101 to 116 in order, so no page may repeat or skip articles.
     */
    @Test
    public void scrollingToTheEndLoadsEachNextPageUntilTheLast() throws Exception {
        NewsActivity act = Host.startApp();
        RecyclerView list = act.findViewById(R.id.recycler_news);
        List<Integer> all = new ArrayList<>();
        for (int id = 101; id <= 116; id++) all.add(id);
        for (int i = 0; i < 4; i++) {
            int before = ids(act).size();
            list.scrollBy(0, 10000);
            // A page that misses the 3-second wait does not stop the loop; the final equality
            // catches it.
            Host.waitFor(() -> ids(act).size() > before, 3000);
        }
        assertEquals(all, ids(act));
    }

    static WebViewActivity openArticle(NewsActivity act, int position) throws Exception {
        tap(act, R.id.recycler_news, position);
        WebViewActivity web = Host.follow(act, WebViewActivity.class);
        // Pauses 200 ms so work started by the new activity, such as the comment count, can finish
        // before callers read it.
        Host.waitFor(() -> false, 200);
        return web;
    }

    static String comments(WebViewActivity web) {
        // A space joins the two texts even when one is empty, as the expected Comentar with its
        // trailing space shows.
        return ((TextView) web.findViewById(R.id.comment_count)).getText() + " "
                + ((TextView) web.findViewById(R.id.comment_text)).getText();
    }

    @Test
    public void articleOpensWithAccessHeadersCommentsShareAndFontSize() throws Exception {
        // Checks the first article's url and its access-type header, and the comment line. Share
        // must start a wrapper intent whose EXTRA_INTENT is an ACTION_SEND holding the article
        // url. Seek bar step 2 must set the text zoom to 120.
        NewsActivity act = Host.startApp();
        WebViewActivity web = openArticle(act, 0);
        WebView page = web.findViewById(R.id.webview);
        assertEquals("http://localhost:8089/article/101.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("app", shadowOf(page).getLastAdditionalHttpHeaders().get("access-type"));
        assertEquals("12 comentários", comments(web));

        web.findViewById(R.id.share).performClick();
        Intent send = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://localhost:8089/article/101.html", send.getStringExtra(Intent.EXTRA_TEXT));

        web.findViewById(R.id.font).performClick();
        // The font button opens a PopupWindow, taken here from the application's shadow as the
        // newest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((SeekBar) popup.getContentView().findViewById(R.id.seek_bar)).setProgress(2);
        assertEquals(120, page.getSettings().getTextZoom());
    }

    // Back from the background the page still has its bridge, and its location request is
    // answered once the permission is.
    @Test
    public void pageBackFromTheBackgroundKeepsItsBridgeAndGetsItsLocationAnswer() throws Exception {
        // The reader is built from the tap's intent and driven through pause, stop, restart, start
        // and resume, after which the bridge must still be registered. The geolocation prompt's
        // callback records its allow flag. Granting the requested permission and delivering result
        // 0, PERMISSION_GRANTED, must answer the prompt with true.
        NewsActivity act = Host.startApp();
        tap(act, R.id.recycler_news, 0);
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(act).getNextStartedActivity()).setup();
        web.pause().stop().restart().start().resume();
        WebView page = web.get().findViewById(R.id.webview);
        assertNotNull(shadowOf(page).getJavascriptInterface("MavenAppExportAuth"));

        // Stays null until the callback runs, so a prompt left unanswered fails the final
        // assertEquals.
        Boolean[] allowed = {null};
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost:8089",
                (origin, allow, retain) -> allowed[0] = allow);
        ShadowActivity.PermissionsRequest asked = shadowOf(web.get()).getLastRequestedPermission();
        shadowOf(web.get().getApplication()).grantPermissions(asked.requestedPermissions);
        web.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertEquals(Boolean.TRUE, allowed[0]);
    }

    // A tag bar left before the menu answers drops the answer.
    @Test
    public void tagBarLeftBeforeTheMenuAnswers() throws Exception {
        // Each of the two bar fragments is added and removed at once, then 500 ms pass for its
        // pending load. The activity's own bar must still hold its 8 tags afterwards.
        NewsActivity act = Host.startApp();
        for (Fragment bar : new Fragment[]{TagsFragmentNews.newInstance(), TagsFragment.newInstance()}) {
            act.getSupportFragmentManager().beginTransaction().add(R.id.tags, bar).commitNow();
            act.getSupportFragmentManager().beginTransaction().remove(bar).commitNow();
            Host.waitFor(() -> false, 500);
        }
        assertEquals(8, tags(act).getItemCount());
    }

    @Test
    public void commentButtonFollowsCountAndPermission() throws Exception {
        // In tag position 3's feed the third article has one comment, giving the singular. In
        // position 4's feed the third has none and shows Comentar, and the first article's comment
        // button is INVISIBLE.
        NewsActivity act = Host.startApp();
        tap(act, R.id.recycler_tags, 3);
        waitFeed(act, 103, 110, 114);
        assertEquals("1 comentário", comments(openArticle(act, 2)));
        tap(act, R.id.recycler_tags, 4);
        waitFeed(act, 104, 112, 115);
        assertEquals("Comentar ", comments(openArticle(act, 2)));
        assertEquals(View.INVISIBLE, openArticle(act, 0).findViewById(R.id.comment_button).getVisibility());
    }
}
