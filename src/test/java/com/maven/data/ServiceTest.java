package com.maven.data;

import static com.maven.data.RepositoryTest.ids;
import static org.junit.Assert.*;

import android.location.Location;
import android.util.Base64;

import com.google.gson.*;
import com.maven.host.Host;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.model.*;
import com.maven.mavenflip.service.ApiService;
import com.maven.mavenflip.util.LoginUtil;
import com.maven.noticias.model.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.net.URL;
import java.text.Normalizer;
import java.util.*;
import java.util.function.*;
import java.util.stream.Collectors;

import retrofit.Call;

// The app's calls to the backend, as the screens make them; expected answers come from the data file.
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private static final String FORM = "application/x-www-form-urlencoded";
    private MavenFlipApp app;
    private ApiService api;
    private String key;
    private JsonObject data;

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        api = MavenFlipApp.getService(0, app);
        key = MavenFlipApp.API_KEY;
        data = JsonParser.parseReader(new FileReader("stubs/backend-data.json")).getAsJsonObject();
    }

    // Menu items and labels: RepositoryTest checks them as the start stores them.
    @Test
    public void articlesPagedTaggedNewNearAndById() {
        assertEquals(expected(a -> true), pages(p -> api.articles(key, p, false)));
        assertEquals(expected(a -> tagged(a, 12)), pages(p -> api.taggedArticles(key, p, 12, false)));
        long since = time(data.getAsJsonArray("articles").get(5).getAsJsonObject());
        assertEquals(expected(a -> time(a) > since), ids(body(api.newArticles(key, since, null, false)).getNews()));
        assertEquals(expected(a -> time(a) > since && tagged(a, 11)), ids(body(api.newArticles(key, since, 11, false)).getNews()));

        int region = find("menuItems", "name", "Minha Região").get("id").getAsInt();
        double lat = -1.4558, lon = -48.4902, km = find("labels", "name", "gpsRange").get("value").getAsDouble();
        float[] m = new float[1];
        assertEquals(expected(a -> {
            Location.distanceBetween(lat, lon, a.get("latitude").getAsDouble(), a.get("longitude").getAsDouble(), m);
            return m[0] <= km * 1000;
        }), pages(p -> api.articlesReg(key, region, p, String.valueOf(lat), String.valueOf(lon), false)));

        JsonObject first = data.getAsJsonArray("articles").get(0).getAsJsonObject();
        assertEquals(s(first, "title"), body(api.article(key, first.get("id").getAsInt())).getTitle());
        assertNull(body(api.article(key, -1)));
    }

    @Test
    public void searchPredictionsAndRadios() {
        assertEquals(expected(a -> fold(a).contains("belem")), ids(body(api.searchResults(key, "Belem")).getNews()));
        List<Double> predicted = expected(a -> fold(a).startsWith("pa"));
        for (Double id : expected(a -> fold(a).contains("pa"))) {
            if (!predicted.contains(id)) predicted.add(id);
        }
        assertEquals(predicted.subList(0, 5), ids(body(api.predictionResults(key, "pa")).getNews()));

        List<Radio> radios = body(api.getRadios(key));
        assertEquals(data.getAsJsonArray("radios").size(), radios.size());
        for (int i = 0; i < radios.size(); i++) {
            assertEquals(s(data.getAsJsonArray("radios").get(i).getAsJsonObject(), "name"), radios.get(i).getName());
            assertFalse(radios.get(i).getUrl().isEmpty());
        }
    }

    // The upload as NewsActivity sends it after an image is picked (AvatarTest takes the screen's path).
    @Test
    public void loginTokenAndUpload() {
        JsonObject u = data.getAsJsonArray("users").get(0).getAsJsonObject();
        assertTrue(login(u, "").login(false));
        LoginUser saved = app.getLoginUser();
        assertEquals(s(u, "name") + s(u, "type"), saved.getNome() + saved.getTipo());
        User user = body(api.authToken(key, FORM, saved.getToken()));
        assertEquals("success" + s(u, "email") + s(u, "type"), user.getStatus() + user.getEmail() + user.getType());
        Map<?, ?> sent = (Map<?, ?>) body(api.uploadImage(key, saved.getToken(), Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT), "image.jpg"));
        assertEquals(sent.get("url"), body(api.authToken(key, FORM, saved.getToken())).getAvatar());
        assertEquals(3, get((String) sent.get("url")).length());

        LoginUtil wrong = login(u, "x");
        assertFalse(wrong.login(false));
        assertFalse(wrong.message.isEmpty());
        assertNotEquals("success", body(api.authToken(key, FORM, "unknown")).getStatus());
    }

    @Test
    public void deviceRegistration() throws Exception {
        String device = "device-" + System.nanoTime();
        app.sendRegistrationIdToBackend(device);
        assertTrue(Host.waitFor(() -> get("http://localhost:8089/api/registeredDevices").contains(device), 5000));
    }

    // As the login dialog runs it; a non-empty prefix spoils the password.
    private LoginUtil login(JsonObject user, String prefix) {
        LoginUtil login = new LoginUtil(app, app);
        login.setUser(s(user, "username"));
        login.setPassword(prefix + s(user, "password"));
        return login;
    }

    private JsonObject find(String array, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(array)) {
            if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    // Ids of the data file's articles that pass, newest first.
    private List<Double> expected(Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            if (filter.test(e.getAsJsonObject())) found.add(e.getAsJsonObject());
        }
        found.sort(Comparator.comparingLong(a -> -time(a)));
        return found.stream().map(a -> a.get("id").getAsDouble()).collect(Collectors.toList());
    }

    // Ids of every page in turn, checking the paging fields on the way.
    private static List<Double> pages(IntFunction<Call<Content>> page) {
        List<Double> ids = new ArrayList<>();
        int p = 0;
        Content c;
        do {
            c = body(page.apply(++p));
            assertEquals(p == 1, c.getFirst());
            ids.addAll(ids(c.getNews()));
        } while (!c.getLast());
        assertEquals(ids.size(), c.getTotalElements());
        assertEquals(p, c.getTotalPages());
        return ids;
    }

    private static long time(JsonObject a) {
        return a.get("timestamp").getAsLong();
    }

    private static boolean tagged(JsonObject a, int tag) {
        return a.getAsJsonArray("tags").contains(new JsonPrimitive(tag));
    }

    private static String fold(JsonObject a) {
        return Normalizer.normalize(a.get("title").getAsString(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    private static <T> T body(Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
