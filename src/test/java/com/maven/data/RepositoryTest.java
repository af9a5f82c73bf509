package com.maven.data;

import static org.junit.Assert.*;

import com.google.gson.*;
import com.maven.host.Host;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.db.Repository;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

// The local store as the screens use it, from the app's own start.
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    @Test
    public void startKeepsLabelsAndDrawerInOrder() throws Exception {
        NewsActivity act = Host.startApp();
        Repository repo = ((MavenFlipApp) act.getApplication()).getDatasourceWrite();
        JsonObject data = Host.shippedData();
        assertEquals(data.get("labels"), new Gson().toJsonTree(repo.getAllLabels()));

        // Drawer items stored after menuItems, in their order; a second refresh replaces them.
        act.refreshTagItems();
        Host.waitFor(() -> false, 1500);
        List<String> menu = new ArrayList<>(), items = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("menuItems")) menu.add(e.getAsJsonObject().get("id") + e.getAsJsonObject().get("name").getAsString());
        for (DrawerItem d : repo.getAllDrawerItems()) items.add(d.getId() + d.getName());
        assertEquals(menu, items);
    }
}
