// Stand-in for the newspaper's servers, which can't be had: the news web service (/api/...), the login web service (/login) and the digital-edition publish feed (/v3/publish.xml).
package com.maven.stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Answers every request from the data file (stubs/backend-data.json, or the file named by the
 * system property backend.data), read again on each request. Issued tokens, uploaded avatars and
 * registered device ids live in memory. Listens on 127.0.0.1 only.
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 8089;
    static final int PAGE_SIZE = 5;
    /** Article keys only the stand-in uses; they are not sent with the News JSON. */
    static final Set<String> SERVER_ONLY = Set.of("tags", "latitude", "longitude", "text");

    private static HttpServer server;
    private static ExecutorService executor;

    private static final Gson gson = new Gson();
    /** token -> username, for every token issued since the start. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** username -> avatar url, after an upload. */
    private static final Map<String, String> avatarUrls = new ConcurrentHashMap<>();
    /** file name -> jpeg bytes. */
    private static final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    private static final List<String> deviceIds = new CopyOnWriteArrayList<>();

    /** Starts the server on 127.0.0.1:port; if one already runs in this JVM, returns that one. */
    public static synchronized HttpServer start(int port) throws IOException {
        if (server != null) {
            return server;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", BackendServer::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
        return s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Runs the server alone: port from the first argument or -Dbackend.port, default 8089. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", DEFAULT_PORT);
        HttpServer s = start(port);
        System.out.println("Backend stand-in on http://localhost:" + s.getAddress().getPort() + "/ with data " + dataPath());
    }

    static String dataPath() {
        return System.getProperty("backend.data", "stubs/backend-data.json");
    }

    static JsonObject data() throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(dataPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ---- dispatch

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/json")) {
                    q.put("", body);
                } else {
                    q.putAll(parseForm(body));
                }
            }
            String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                    ? ex.getRequestHeaders().getFirst("Host") : "localhost:" + server.getAddress().getPort());
            JsonObject d = data();

            if (path.startsWith("/api/")) {
                api(ex, path.substring(5), q, d, base);
            } else if (path.equals("/login")) {
                json(ex, 200, login(q, d));
            } else if (path.equals("/v3/publish.xml")) {
                send(ex, 200, "text/xml; charset=utf-8", publishXml(d, base).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/article/\\d+\\.html")) {
                JsonObject a = findArticle(d, Integer.parseInt(path.replaceAll("\\D", "")));
                if (a == null) {
                    notFound(ex);
                } else {
                    html(ex, str(a, "title"), str(a, "category", categoryName(d, a)) + " - " + dateLabel(a),
                            mayRead(d, a, ex) ? str(a, "text") : "Conte\u00fado exclusivo para assinantes.");
                }
            } else if (path.matches("/pages/[\\w-]+\\.html") && d.getAsJsonObject("pages").has(name(path))) {
                JsonObject p = d.getAsJsonObject("pages").getAsJsonObject(name(path));
                html(ex, str(p, "title"), "", str(p, "text"));
            } else if (path.matches("/edicao/[\\w-]+\\.html") && findEdition(d, name(path)) != null) {
                JsonObject e = findEdition(d, name(path));
                html(ex, str(e, "titulo"), str(e, "dataDescricao"), str(e, "descricao"));
            } else if (path.matches("/edicao/[\\w-]+/capa\\.png") && findEdition(d, path.split("/")[2]) != null) {
                send(ex, 200, "image/png", cover());
            } else if (path.startsWith("/avatars/") && avatars.containsKey(path.substring(9))) {
                send(ex, 200, "image/jpeg", avatars.get(path.substring(9)));
            } else if (path.matches("/radio/\\d+\\.wav") && Integer.parseInt(name(path)) < d.getAsJsonArray("radios").size()) {
                send(ex, 200, "audio/wav", tone(440 + 110 * Integer.parseInt(name(path))));
            } else {
                notFound(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("message", String.valueOf(e));
            json(ex, 500, m);
        }
    }

    private static void api(HttpExchange ex, String endpoint, Map<String, String> q, JsonObject d, String base) throws IOException {
        switch (endpoint) {
            case "menuItems":
                json(ex, 200, d.getAsJsonArray("menuItems"));
                return;
            case "labels":
                json(ex, 200, d.getAsJsonArray("labels"));
                return;
            case "radios":
                JsonArray radios = new JsonArray();
                for (int i = 0; i < d.getAsJsonArray("radios").size(); i++) {
                    JsonObject r = d.getAsJsonArray("radios").get(i).getAsJsonObject().deepCopy();
                    if (!r.has("url")) {
                        r.addProperty("url", base + "/radio/" + i + ".wav");
                    }
                    radios.add(r);
                }
                json(ex, 200, radios);
                return;
            case "articles":
                json(ex, 200, page(articles(d, base, a -> true), intParam(q, "page", 1)));
                return;
            case "taggedArticles": {
                int tag = intParam(q, "tag", 0);
                json(ex, 200, page(articles(d, base, a -> tag == 0 || hasTag(a, tag)), intParam(q, "page", 1)));
                return;
            }
            case "newArticles": {
                long since = q.containsKey("timestamp") ? Long.parseLong(q.get("timestamp")) : 0L;
                Integer tag = q.containsKey("tag") ? Integer.valueOf(q.get("tag")) : null;
                json(ex, 200, all(articles(d, base, a -> a.get("timestamp").getAsLong() > since
                        && (tag == null || tag == 0 || hasTag(a, tag)))));
                return;
            }
            case "articlesReg": {
                int tag = intParam(q, "tag", 0);
                double lat, lon;
                try {
                    lat = Double.parseDouble(q.get("lat"));
                    lon = Double.parseDouble(q.get("lon"));
                } catch (RuntimeException e) {
                    json(ex, 200, all(new ArrayList<>()));
                    return;
                }
                double range = Double.parseDouble(label(d, "gpsRange", "50"));
                // The "Minha Região" item itself (or home) is no filter; another tag narrows the region.
                boolean anyTag = tag == 0 || tag == minhaRegiaoId(d);
                json(ex, 200, page(articles(d, base, a -> a.has("latitude")
                        && km(lat, lon, a.get("latitude").getAsDouble(), a.get("longitude").getAsDouble()) <= range
                        && (anyTag || hasTag(a, tag))), intParam(q, "page", 1)));
                return;
            }
            case "article": {
                JsonObject a = findArticle(d, intParam(q, "id", -1));
                if (a == null) {
                    notFound(ex);
                } else {
                    json(ex, 200, toNews(d, a, base));
                }
                return;
            }
            case "searchResults": {
                String text = fold(q.getOrDefault("text", "")).trim();
                json(ex, 200, all(articles(d, base, a -> !text.isEmpty() && fold(str(a, "title")).contains(text))));
                return;
            }
            case "predictionResults": {
                String text = fold(q.getOrDefault("text", "")).trim();
                List<JsonObject> found = new ArrayList<>();
                List<JsonObject> starting = articles(d, base, a -> !text.isEmpty() && fold(str(a, "title")).startsWith(text));
                found.addAll(starting);
                for (JsonObject n : articles(d, base, a -> !text.isEmpty() && fold(str(a, "title")).contains(text))) {
                    if (!starting.contains(n)) {
                        found.add(n);
                    }
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("news", found.subList(0, Math.min(5, found.size())));
                json(ex, 200, m);
                return;
            }
            case "authToken": {
                JsonObject u = tokenUser(d, q.get("token"));
                json(ex, 200, u == null ? Map.of("status", "error") : user(u, q.get("token")));
                return;
            }
            case "newLogin": {
                Map<?, ?> post = q.containsKey("") ? gson.fromJson(q.get(""), Map.class) : Map.of();
                JsonObject u = checkPassword(d, (String) post.get("user"), (String) post.get("password"));
                json(ex, 200, u == null ? Map.of("status", "error") : user(u, issueToken(str(u, "username"))));
                return;
            }
            case "uploadImage": {
                String username = q.get("token") == null ? null : tokens.get(q.get("token"));
                if (username == null) {
                    json(ex, 200, Map.of("message", "Sess\u00e3o inv\u00e1lida. Fa\u00e7a login novamente."));
                    return;
                }
                byte[] image = Base64.getMimeDecoder().decode(q.getOrDefault("image", ""));
                String file = UUID.randomUUID() + ".jpg";
                avatars.put(file, image);
                avatarUrls.put(username, base + "/avatars/" + file);
                // url last: the app takes everything after "url=" up to the closing brace.
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("status", "ok");
                m.put("url", base + "/avatars/" + file);
                json(ex, 200, m);
                return;
            }
            case "registerDevice": {
                String id = q.get("deviceId");
                if (id != null && !id.isEmpty() && !deviceIds.contains(id)) {
                    deviceIds.add(id);
                }
                json(ex, 200, Map.of("status", "ok"));
                return;
            }
            case "registeredDevices":
                json(ex, 200, deviceIds);
                return;
            default:
                notFound(ex);
        }
    }

    // ---- login

    /** The login web service: username/password, or token, answering the LoginUser JSON. */
    private static Map<String, Object> login(Map<String, String> q, JsonObject d) {
        JsonObject u;
        if (q.containsKey("token")) {
            u = tokenUser(d, q.get("token"));
        } else {
            u = checkPassword(d, q.get("username"), q.get("password"));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (u == null) {
            m.put("logged", false);
            m.put("message", q.containsKey("token") ? "Sess\u00e3o expirada." : "Usu\u00e1rio ou senha inv\u00e1lidos.");
            return m;
        }
        m.put("logged", true);
        m.put("username", str(u, "username"));
        m.put("token", issueToken(str(u, "username")));
        m.put("nome", str(u, "name"));
        m.put("tipo", str(u, "type"));
        m.put("email", str(u, "email"));
        return m;
    }

    /**
     * A paid article (bloqueioPaywall "S") is whole under the "e" rule only for a subscriber's token,
     * under "t" for any valid token; free articles, and every article under another rule, for all.
     * The token comes in the access-token header or as the cookie the app sends after a login.
     */
    private static boolean mayRead(JsonObject d, JsonObject a, HttpExchange ex) {
        String rule = label(d, "tipobloqueio", "n");
        if (!"S".equalsIgnoreCase(str(a, "bloqueioPaywall")) || !(rule.equalsIgnoreCase("e") || rule.equalsIgnoreCase("t"))) {
            return true;
        }
        List<String> sent = new ArrayList<>();
        sent.add(ex.getRequestHeaders().getFirst("access-token"));
        for (String cookie : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : cookie.split(";")) {
                sent.add(part.substring(part.indexOf('=') + 1).trim());
            }
        }
        for (String token : sent) {
            JsonObject u = tokenUser(d, token);
            if (u != null && (rule.equalsIgnoreCase("t") || "ASSINANTE".equalsIgnoreCase(str(u, "type")))) {
                return true;
            }
        }
        return false;
    }

    /** The user the token was issued to, or null. */
    private static JsonObject tokenUser(JsonObject d, String token) {
        String username = token == null ? null : tokens.get(token);
        return username == null ? null : findUser(d, username);
    }

    private static String issueToken(String username) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        return token;
    }

    private static JsonObject checkPassword(JsonObject d, String username, String password) {
        JsonObject u = username == null ? null : findUser(d, username);
        return u != null && str(u, "password").equals(password) ? u : null;
    }

    private static JsonObject findUser(JsonObject d, String username) {
        for (JsonElement e : d.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), "username").equalsIgnoreCase(username)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The User JSON of the news service. */
    private static Map<String, Object> user(JsonObject u, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "success");
        m.put("token", token);
        m.put("name", str(u, "name"));
        m.put("type", str(u, "type"));
        m.put("email", str(u, "email"));
        m.put("avatar", avatarUrls.getOrDefault(str(u, "username"), str(u, "avatar")));
        return m;
    }

    // ---- articles

    /** The articles that pass the filter, as News JSON, newest first. */
    private static List<JsonObject> articles(JsonObject d, String base, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray("articles")) {
            if (filter.test(e.getAsJsonObject())) {
                list.add(toNews(d, e.getAsJsonObject(), base));
            }
        }
        list.sort((a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
        return list;
    }

    private static JsonObject toNews(JsonObject d, JsonObject a, String base) {
        JsonObject n = new JsonObject();
        for (Map.Entry<String, JsonElement> e : a.entrySet()) {
            if (!SERVER_ONLY.contains(e.getKey())) {
                n.add(e.getKey(), e.getValue());
            }
        }
        if (!n.has("url")) {
            n.addProperty("url", base + "/article/" + a.get("id").getAsInt() + ".html");
        }
        if (!n.has("category")) {
            n.addProperty("category", categoryName(d, a));
        }
        if (!n.has("publicationDateLabel")) {
            n.addProperty("publicationDateLabel", dateLabel(a));
        }
        return n;
    }

    /** Page number is 1-based. */
    private static Map<String, Object> page(List<JsonObject> list, int page) {
        int totalPages = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int from = Math.min(list.size(), Math.max(0, (page - 1) * PAGE_SIZE));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("news", list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
        m.put("totalElements", list.size());
        m.put("totalPages", totalPages);
        m.put("first", page <= 1);
        m.put("last", page >= totalPages);
        return m;
    }

    /** Every result in one page. */
    private static Map<String, Object> all(List<JsonObject> list) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("news", list);
        m.put("totalElements", list.size());
        m.put("totalPages", list.isEmpty() ? 0 : 1);
        m.put("first", true);
        m.put("last", true);
        return m;
    }

    private static JsonObject findArticle(JsonObject d, int id) {
        for (JsonElement e : d.getAsJsonArray("articles")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean hasTag(JsonObject a, int tag) {
        if (a.has("tags")) {
            for (JsonElement t : a.getAsJsonArray("tags")) {
                if (t.getAsInt() == tag) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Name of the menu item of the article's first tag. */
    private static String categoryName(JsonObject d, JsonObject a) {
        if (a.has("tags") && a.getAsJsonArray("tags").size() > 0) {
            int tag = a.getAsJsonArray("tags").get(0).getAsInt();
            for (JsonElement e : d.getAsJsonArray("menuItems")) {
                if (e.getAsJsonObject().get("id").getAsInt() == tag) {
                    return str(e.getAsJsonObject(), "name");
                }
            }
        }
        return "";
    }

    private static int minhaRegiaoId(JsonObject d) {
        for (JsonElement e : d.getAsJsonArray("menuItems")) {
            if (fold(str(e.getAsJsonObject(), "name")).equals("minha regiao")) {
                return e.getAsJsonObject().get("id").getAsInt();
            }
        }
        return -1;
    }

    private static String label(JsonObject d, String name, String def) {
        for (JsonElement e : d.getAsJsonArray("labels")) {
            if (str(e.getAsJsonObject(), "name").equalsIgnoreCase(name)) {
                return str(e.getAsJsonObject(), "value");
            }
        }
        return def;
    }

    private static String dateLabel(JsonObject a) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("pt", "BR"));
        f.setTimeZone(TimeZone.getTimeZone("America/Belem"));
        return f.format(new Date(a.get("timestamp").getAsLong()));
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Lower case without accents, for search. */
    static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    // ---- publish feed

    private static JsonObject findEdition(JsonObject d, String ed) {
        for (JsonElement e : d.getAsJsonObject("publish").getAsJsonArray("editions")) {
            if (str(e.getAsJsonObject(), "ed").equals(ed)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Edition keys written as child elements, not attributes. */
    static final Set<String> EDITION_CHILDREN = Set.of("id", "acesso", "valor", "capa", "linkshare");

    /** Revista with its Edicao elements (attributes, ID, CapaEdicao, Acesso, linkBrowser), then the Banners. */
    static String publishXml(JsonObject d, String base) {
        JsonObject p = d.getAsJsonObject("publish");
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Publish>\n");
        x.append("  <Revista cd=\"").append(esc(str(p, "cd"))).append("\" titulo=\"").append(esc(str(p, "titulo"))).append("\">\n");
        for (JsonElement el : p.getAsJsonArray("editions")) {
            JsonObject e = el.getAsJsonObject();
            x.append("    <Edicao");
            for (Map.Entry<String, JsonElement> a : e.entrySet()) {
                if (!EDITION_CHILDREN.contains(a.getKey())) {
                    x.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue().getAsString())).append('"');
                }
            }
            x.append(">\n");
            x.append("      <ID>").append(esc(str(e, "id"))).append("</ID>\n");
            x.append("      <CapaEdicao>").append(esc(str(e, "capa", base + "/edicao/" + str(e, "ed") + "/capa.png"))).append("</CapaEdicao>\n");
            x.append("      <Acesso valor=\"").append(esc(str(e, "valor"))).append("\">").append(esc(str(e, "acesso"))).append("</Acesso>\n");
            // The parser drops every "app" in this link.
            x.append("      <linkBrowser>").append(esc(str(e, "linkshare", base + "/edicao/" + str(e, "ed") + ".html"))).append("</linkBrowser>\n");
            x.append("    </Edicao>\n");
        }
        x.append("  </Revista>\n");
        for (JsonElement el : p.getAsJsonArray("banners")) {
            JsonObject b = el.getAsJsonObject();
            x.append("  <Banner height=\"").append(b.get("height").getAsInt()).append("\" width=\"").append(b.get("width").getAsInt())
                    .append("\" link=\"").append(esc(str(b, "link"))).append("\" tipo=\"").append(esc(str(b, "tipo")))
                    .append("\" src=\"").append(esc(str(b, "src"))).append("\" midia=\"").append(esc(str(b, "midia"))).append("\">")
                    .append(esc(str(b, "html"))).append("</Banner>\n");
        }
        return x.append("</Publish>\n").toString();
    }

    /** A plain cover: one solid colour, no text. */
    private static byte[] cover() throws IOException {
        BufferedImage img = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x004A83));
        g.fillRect(0, 0, 300, 400);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Two seconds of a sine tone as a WAV file (8 kHz, 8 bit, mono), the radio "stream". */
    private static byte[] tone(int hz) {
        int rate = 8000, n = rate * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + n, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, rate, 4); le(out, rate, 4); le(out, 1, 2); le(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, n, 4);
        for (int i = 0; i < n; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((v >> (8 * i)) & 0xff);
        }
    }

    // ---- helpers

    private static String name(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.contains(".") ? last.substring(0, last.indexOf('.')) : last;
    }

    private static String str(JsonObject o, String key) {
        return str(o, key, "");
    }

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void html(HttpExchange ex, String title, String sub, String text) throws IOException {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(esc(title)).append("</title></head><body><h1>").append(esc(title)).append("</h1>");
        if (!sub.isEmpty()) {
            h.append("<p><small>").append(esc(sub)).append("</small></p>");
        }
        for (String para : text.split("\n")) {
            h.append("<p>").append(esc(para)).append("</p>");
        }
        send(ex, 200, "text/html; charset=utf-8", h.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        json(ex, 404, Map.of("message", "not found"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
