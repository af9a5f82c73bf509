package com.maven.data;

import static org.junit.Assert.*;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.*;
import com.maven.host.Host;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.util.SessionManager;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.adapter.NewsAdapter;
import com.maven.noticias.fragment.NewsFragment;
import com.maven.noticias.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.util.*;
import java.util.stream.Collectors;

// The local store as the screens use it, from the app's own start.
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    @Test
    public void startKeepsLabelsDrawerAndFeedForOffline() throws Exception {
        NewsActivity act = Host.startApp();
        Repository repo = ((MavenFlipApp) act.getApplication()).getDatasourceWrite();
        JsonObject data = JsonParser.parseReader(new FileReader("stubs/backend-data.json")).getAsJsonObject();
        assertEquals(data.get("labels"), new Gson().toJsonTree(repo.getAllLabels()));

        // Drawer items stored after menuItems, in their order; a second refresh replaces them.
        act.refreshTagItems();
        Host.waitFor(() -> false, 1500);
        List<String> menu = new ArrayList<>(), items = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("menuItems")) menu.add(e.getAsJsonObject().get("id") + e.getAsJsonObject().get("name").getAsString());
        for (DrawerItem d : repo.getAllDrawerItems()) items.add(d.getId() + d.getName());
        assertEquals(menu, items);

        // Offline feed of one category: the cached articles the feed showed under that drawer name.
        RecyclerView feed = act.findViewById(R.id.recycler_news);
        List<News> shown = new ArrayList<>(((NewsAdapter) feed.getAdapter()).getArrNews());
        int id = 0;
        for (DrawerItem d : repo.getAllDrawerItems()) id = d.getName().equals(shown.get(1).getCategory()) ? d.getId() : id;
        String name = repo.getDrawerItem(id).getName();
        List<Double> expected = ids(shown.stream().filter(n -> name.equals(n.getCategory())).collect(Collectors.toList()));
        assertEquals(expected, ids(repo.getAllNewsTag(name)));
        act.getAdapter().setItemSelectedId(id);
        act.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NewsFragment)
                .forEach(f -> ((NewsFragment) f).inflateOffline());
        assertEquals(expected, ids(((NewsAdapter) feed.getAdapter()).getArrNews()));

        // A read favourite keeps both marks when the feed stores it again; the favourites list shows it.
        News n = shown.get(2);
        repo.setNewsAsRead(n);
        repo.setNewsAsFav(n);
        repo.createNews(n);
        act.setTag(-2);
        List<News> favs = ((NewsAdapter) feed.getAdapter()).getArrNews();
        assertEquals(ids(List.of(n)), ids(favs));
        assertTrue(favs.get(0).isRead() && !repo.isNewsFav(shown.get(0).getId()));
        repo.unsetNewsAsFav(n);
        repo.setAllNewsNotRead();
        assertTrue(repo.getAllFavNews().isEmpty());
        assertFalse(repo.isNewsRead(n.getId()));

        assertEquals("", repo.getConfig("font_multiplier"));
        repo.setConfig("font_multiplier", "2");
        repo.setConfig("font_multiplier", "3");
        assertEquals("3", repo.getConfig("font_multiplier"));
    }

    // As the login dialog stores the user and NewsActivity, NewsFragment and WebViewFragment each read it.
    @Test
    public void sessionLogsInAndOut() {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        SessionManager dialog = new SessionManager(app), screen = new SessionManager(app);
        assertFalse(screen.isLoggedIn());
        assertNull(screen.getUserDetails().getName());
        User u = new User();
        u.setName("Ana");
        dialog.createUser(u);
        u.setName("Bia");
        dialog.createUser(u);
        assertTrue(screen.isLoggedIn());
        assertEquals("Bia", screen.getUserDetails().getName());
        // NewsActivity sets the uploaded avatar on the session's user.
        screen.getUserDetails().setAvatar("http://a/b.jpg");
        assertEquals("http://a/b.jpg", dialog.getUserDetails().getAvatar());
        screen.logoutUser(null);
        assertFalse(dialog.isLoggedIn());
    }

    static List<Double> ids(List<News> news) {
        return news.stream().map(News::getId).collect(Collectors.toList());
    }
}
