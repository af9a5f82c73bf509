/*
 * Drives the news activity under Robolectric against the local backend server to check favourites,
 * read marks with the hide-read filter both online and offline, search with predictions, errors
 * and voice input, and the settings drawer. Each test starts the app through Host, acts through
 * views and menu items, and polls with Host.waitFor where screens load asynchronously. The
 * repository held by the application is shared state that the assertions check alongside the
 * visible list. restore resets a system property, the server and the text-size multiplier after
 * each test, because these are process-wide and would otherwise carry into the next test.
 */
package com.maven.news;

import static com.maven.host.Host.feed;
import static com.maven.host.Host.row;
import static com.maven.host.Host.tap;
import static com.maven.host.Host.tapDrawer;
import static com.maven.host.Host.titles;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.maven.host.Host;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.WebViewActivity;
import com.maven.noticias.adapter.NewsAdapter;
import com.maven.noticias.model.News;
import com.maven.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The news screens' tools: favourites, offline feed with read marks, search, settings panel.
@RunWith(RobolectricTestRunner.class)
public class NewsToolsTest {

    @After
    public void restore() {
        // The search test sets this property to make the server fail; clearing it keeps later
        // tests on the default data.
        System.clearProperty("backend.data");
        BackendServer.stop();
        // settingsPanel changes this static multiplier through the font slider; 1f returns text
        // sizes to normal for the next test.
        MavenFlipApp.setTextSizeMultiplier(1f);
    }

    /**
     * Confirms the most recent alert dialog, then waits 50 ms on a condition that never holds, so
     * work started by the click has time to finish before the caller asserts.
     */
    static void yes() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> false, 50);
    }

    /**
     * The application's writable repository; tests read favourites, read marks and stored news
     * from it directly rather than only through the screen.
     */
    static Repository db(Activity act) {
        return ((MavenFlipApp) act.getApplication()).getDatasourceWrite();
    }

    @Test
    public void favouriteToggleIsStoredAndListed() throws Exception {
        NewsActivity act = Host.startApp();
        News first = feed(act).get(0);
        tap(act.findViewById(R.id.recycler_news), 0);
        // Tapping row 0 opens the article, and follow returns that WebViewActivity so its menu can
        // be used.
        WebViewActivity web = Host.follow(act, WebViewActivity.class);

        // The repository is checked with no wait, so the favourite must be stored within the menu
        // click.
        shadowOf(web).clickMenuItem(R.id.fav);
        assertTrue(db(act).isNewsFav(first.getId()));
        act.findViewById(R.id.ocultar_container).performClick(); // "hide read" leaves the favourites whole
        // The opened article now counts as read, so the 5-row home feed drops to 4.
        assertTrue(Host.waitFor(() -> feed(act).size() == 4, 5000));
        tapDrawer(act, "Favoritos");
        // The favourites list still holds the read article even though hide-read is on.
        assertEquals(Arrays.asList(first.getTitle()), titles(feed(act)));
        // Alpha 0.5 is how a read row is dimmed; a delta of 0 demands that exact value.
        assertEquals(0.5f, row(act.findViewById(R.id.recycler_news), 0).findViewById(R.id.news_title).getAlpha(), 0);

        // A second toggle from the same article screen clears the favourite.
        shadowOf(web).clickMenuItem(R.id.fav);
        assertFalse(db(act).isNewsFav(first.getId()));
        tapDrawer(act, "Favoritos");
        assertTrue(feed(act).isEmpty());
        // An empty favourites list shows the no-results panel with the favourites error text.
        assertEquals(View.VISIBLE, act.findViewById(R.id.rl_no_results).getVisibility());
        assertEquals(act.getString(R.string.erro_fav), ((TextView) act.findViewById(R.id.textview)).getText().toString());
    }

    @Test
    public void readMarksAndHideReadOnlineAndOffline() throws Exception {
        NewsActivity act = Host.startApp();
        RecyclerView list = act.findViewById(R.id.recycler_news);
        News read = feed(act).get(0);
        tap(list, 0);
        // The current adapter is kept so the wait below can detect the reload: a refresh installs
        // a new adapter instance.
        Object before = list.getAdapter();
        act.findViewById(R.id.atualizar_container).performClick(); // reloaded online: still dimmed
        assertTrue(Host.waitFor(() -> list.getAdapter() != before && !feed(act).isEmpty(), 5000));
        // After the refresh the read article keeps first place and its dimmed title, so read marks
        // survive a reload from the server.
        assertEquals(read.getTitle(), feed(act).get(0).getTitle());
        assertEquals(0.5f, row(list, 0).findViewById(R.id.news_title).getAlpha(), 0);
        act.findViewById(R.id.ocultar_container).performClick(); // "hide read" reloads without it
        assertTrue(Host.waitFor(() -> feed(act).size() == 4, 5000));
        assertFalse(titles(feed(act)).contains(read.getTitle()));

        tapDrawer(act, "Esportes"); // online: the sports page is stored besides the home page
        // The sports page holds 3 articles.
        assertTrue(Host.waitFor(() -> feed(act).size() == 3, 5000));
        // With no active network and the server stopped, every load below must come from the local
        // store.
        shadowOf(act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BackendServer.stop();

        tapDrawer(act, "Home");
        List<String> all = titles(db(act).getAllNews());
        all.remove(read.getTitle());
        assertTrue(all.size() > 5); // more than any one page the server sends
        // Offline, Home lists every stored article from both pages fetched earlier, minus the read
        // one, in the repository's order.
        assertEquals(all, titles(feed(act)));

        tapDrawer(act, "Economia");
        // Offline, a section shows the stored articles tagged with its name.
        List<String> economy = titles(db(act).getAllNewsTag("Economia"));
        assertFalse(economy.isEmpty());
        assertEquals(economy, titles(feed(act)));
        News opened = feed(act).get(0);
        tap(list, 0);
        assertTrue(db(act).isNewsRead(opened.getId()));
        // Hide-read is still on, so the article opened offline is marked read and leaves the list
        // without any wait.
        assertFalse(titles(feed(act)).contains(opened.getTitle()));

        // Clearing read marks asks for confirmation; after yes and a 500 ms pause the article is
        // unread and the section list is whole again.
        act.findViewById(R.id.limpar_container).performClick();
        yes();
        Host.waitFor(() -> false, 500);
        assertFalse(db(act).isNewsRead(opened.getId()));
        assertEquals(economy, titles(feed(act)));
    }

    @Test
    public void searchPredictionsResultsErrorsAndVoice() throws Exception {
        NewsActivity act = Host.startApp();
        EditText field = act.findViewById(R.id.etPesquisa);
        RecyclerView predictions = act.findViewById(R.id.recycler_prediction);
        // The search button reveals the field; typing alone shows predictions, with no search
        // action.
        act.findViewById(R.id.pesquisar).performClick();

        field.setText("Paysa");
        assertTrue(Host.waitFor(() -> predictions.getVisibility() == View.VISIBLE, 5000));
        // Tapping a prediction opens the article directly, carrying the News object as a
        // serializable extra.
        tap(predictions, 0);
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(((News) open.getSerializableExtra("news")).getTitle().startsWith("Paysandu"));

        // Both matches at one time, the higher id first in the data: the stand-in keeps that order, News' order puts the lower id first.
        JsonObject data = Host.shippedData();
        // Article 9 of the shipped data gets id 100 and a new timestamp, and the edited data is
        // served, so two articles now match.
        JsonObject match = data.getAsJsonArray("articles").get(9).getAsJsonObject();
        match.addProperty("id", 100);
        match.addProperty("timestamp", 1718013600000L);
        Host.serve(data);
        // A lower-case query still finds the capitalised titles, so the match ignores case.
        field.setText("paysandu");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Host.waitFor(() -> feed(act).size() == 2, 5000));
        assertEquals(Arrays.asList("Paysandu anuncia reforços para a Série B", "Remo vence o Paysandu no clássico e assume a liderança"), titles(feed(act)));
        // The adapter must report that it now holds search results.
        assertTrue(((NewsAdapter) ((RecyclerView) act.findViewById(R.id.recycler_news)).getAdapter()).hasSearchResults());

        System.setProperty("backend.data", "missing.json"); // a failed search (server error): the error message
        // Reset so the wait below only sees a toast raised by this failed search.
        ShadowToast.reset();
        field.setText("paysandu");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(act.getString(R.string.search_error), ShadowToast.getTextOfLatestToast());

        // Voice search starts the speech recognizer for a result; feeding back one spoken phrase
        // puts it into the search field.
        act.findViewById(R.id.voice_search).performClick();
        Intent voice = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("festival")));
        shadowOf(act).receiveResult(voice, Activity.RESULT_OK, spoken);
        assertEquals("festival", field.getText().toString());
    }

    @Test
    public void settingsPanel() throws Exception {
        NewsActivity act = Host.startApp();
        RecyclerView list = act.findViewById(R.id.recycler_news);
        Object before = list.getAdapter();
        act.findViewById(R.id.atualizar_container).performClick();
        // The refresh installs a new adapter, and the home feed from the server has 5 articles.
        assertTrue(Host.waitFor(() -> list.getAdapter() != before && feed(act).size() == 5, 5000));

        act.findViewById(R.id.avaliar_container).performClick();
        Intent rate = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rating row opens a view intent whose link ends with the store details query for this
        // package.
        assertTrue(rate.getDataString().endsWith("details?id=" + act.getPackageName()));

        // 2048 zero bytes in the cache directory make the size label show a kB value once the
        // drawer opens.
        try (FileOutputStream out = new FileOutputStream(new File(act.getCacheDir(), "page.bin"))) {
            out.write(new byte[2048]);
        }
        TextView size = act.findViewById(R.id.cachesize);
        ((androidx.drawerlayout.widget.DrawerLayout) act.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START, false);
        // The drawer opens without animation; the 200 ms wait gives the size label time to update.
        Host.waitFor(() -> false, 200);
        assertTrue(size.getText().toString().endsWith(" kB"));
        act.findViewById(R.id.limpar_cache_container).performClick();
        yes();
        // After confirming, the cache is emptied and the label reads 0 Bytes.
        assertEquals("0 Bytes", size.getText().toString());

        // Both pages open, and the server has them.
        for (int row : new int[]{R.id.politicas_container, R.id.talkus_container}) {
            // Each row starts an activity whose url extra equals its string resource, and a direct
            // HTTP request to that address must return 200.
            act.findViewById(row).performClick();
            String page = shadowOf(act).getNextStartedActivity().getStringExtra("url");
            assertEquals(act.getString(row == R.id.politicas_container ? R.string.privacy_policy_url : R.string.urlFaleConosco), page);
            assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(page).openConnection()).getResponseCode());
        }

        TextView label = act.findViewById(R.id.configuracoes);
        TextView title = row(list, 0).findViewById(R.id.news_title);
        float labelSize = label.getTextSize(), titleSize = title.getTextSize();
        act.findViewById(R.id.fonte_container).performClick();
        SeekBar bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.seek_bar);
        // Progress 5 must scale both the drawer label and the news row titles by 1.5.
        bar.setProgress(5);
        assertEquals(labelSize * 1.5f, label.getTextSize(), 0.01f);
        assertEquals(titleSize * 1.5f, title.getTextSize(), 0.01f);
    }
}
