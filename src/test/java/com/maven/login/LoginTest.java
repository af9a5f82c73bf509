/*
 * Robolectric tests of login, logout and the paywall gate. Each test drives NewsActivity through
 * the drawer's log row, the login dialogs and the search lists, then checks SessionManager,
 * MavenFlipApp's login fields and the intent WebViewActivity is started with. The static helpers
 * at the bottom are shared: search returns a result row, login fills whichever dialog fragment is
 * tagged with its layout id, web drains started intents up to a WebViewActivity one, and served
 * fetches that page over HTTP with the WebView's headers. Several tests need the backend answering
 * on localhost port 8089 and knowing the test accounts.
 */
package com.maven.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.maven.host.Host;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.util.LoginUtil;
import com.maven.mavenflip.util.MavenAppExportAuth;
import com.maven.mavenflip.util.SessionManager;
import com.maven.mavenflip.view.activity.SplashActivity;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.WebViewActivity;
import com.maven.noticias.adapter.NewsAdapter;
import com.maven.noticias.model.Labels;
import com.maven.noticias.model.News;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * A wrong password must leave the row on Login and show the invalid-credentials text in the
     * dialog's message view. The right one must turn the row to Logout, greet the user by name and
     * report a session. The second login call looks the dialog up by its tag again, so a dialog
     * must still be shown after the failed attempt.
     */
    @Test
    public void loginFromDrawerRow() throws Exception {
        NewsActivity act = Host.startApp();
        TextView row = act.findViewById(R.id.it_logout);
        assertEquals("Login", row.getText().toString());
        // While logged out, this click opens the new-style login dialog that login() fills next.
        act.findViewById(R.id.log_container).performClick();
        TextView msg = login(act, R.layout.fragment_login_new, "assinante@example.com", "errada");
        // The answer comes asynchronously, so the test polls up to ten seconds for the message
        // instead of asserting right after the click.
        Host.waitFor(() -> msg.getText().toString().contains("inválidos"), 10000);
        assertEquals("Usuário ou senha inválidos.", msg.getText().toString());
        assertEquals("Login", row.getText().toString());
        login(act, R.layout.fragment_login_new, "assinante@example.com", "assina123");
        Host.waitFor(() -> row.getText().toString().equals("Logout"), 10000);
        assertEquals("Logout", row.getText().toString());
        assertEquals("Olá, Ana Assinante", ((TextView) act.findViewById(R.id.ola_usuario)).getText().toString());
        assertTrue(new SessionManager(act).isLoggedIn());
    }

    /**
     * Logs in, then starts the app a second time so the row is drawn from the stored session. A
     * click on that row must then log out: SessionManager, the app's login user, its isLogin flag
     * and the LOGIN config are all cleared and the row reads Login. A further login from the same
     * row must work again.
     */
    @Test
    public void logoutFromRowClearsSession() throws Exception {
        NewsActivity first = Host.startApp();
        first.findViewById(R.id.log_container).performClick();
        login(first, R.layout.fragment_login_new, "leitor@example.com", "leitor123");
        Host.waitFor(() -> new SessionManager(first).isLoggedIn(), 10000);
        // The app opened again finds the stored session.
        NewsActivity act = Host.startApp();
        MavenFlipApp app = (MavenFlipApp) act.getApplication();
        TextView row = act.findViewById(R.id.it_logout);
        assertEquals("Logout", row.getText().toString());
        // While logged in the same container logs out with no dialog; the checks below run with no
        // wait, so the logout has to finish inside this click.
        act.findViewById(R.id.log_container).performClick();
        assertFalse(new SessionManager(act).isLoggedIn());
        assertNull(app.getLoginUser());
        assertFalse(app.isLogin);
        // After logout the LOGIN config holds the text FALSE, not an empty or missing value.
        assertEquals("FALSE", app.getDatasourceReadonly().getConfig("LOGIN"));
        assertEquals("Login", row.getText().toString());
        // The row now offers the login.
        act.findViewById(R.id.log_container).performClick();
        login(act, R.layout.fragment_login_new, "leitor@example.com", "leitor123");
        Host.waitFor(() -> row.getText().toString().equals("Logout"), 10000);
        assertTrue(new SessionManager(act).isLoggedIn());
    }

    /**
     * A user whose token the backend does not recognise is written into the database before the
     * app starts. Startup must then show the session-expired dialog, and its negative button must
     * end the session. Host.waitFor with a condition that never holds serves as a pause of up to
     * 100 ms, so the work started by the button runs before the checks.
     */
    @Test
    public void unknownStoredTokenEndsSession() throws Exception {
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        User user = new User();
        user.setName("Ana Assinante");
        user.setEmail("assinante@example.com");
        user.setToken("desconhecido");
        // Written before Host.startApp so the app finds a stored user at launch and checks its
        // token.
        app.getDatasourceWrite().createUser(user);
        NewsActivity act = Host.startApp();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sua sessão expirou.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> false, 100);
        assertFalse(new SessionManager(app).isLoggedIn());
        assertEquals("FALSE", app.getDatasourceReadonly().getConfig("LOGIN"));
        assertEquals("Login", ((TextView) act.findViewById(R.id.it_logout)).getText().toString());
    }

    // The shipped data keeps the paywall on ("e"): what each one gets of a paid article's page.
    @Test
    public void paywallHoldsFromTheStart() throws Exception {
        // A push intent carrying a url extra starts SplashActivity, which must forward to
        // NewsActivity and open the paid article; a visitor gets only the restricted text. Through
        // the feed, a free article is served whole. The paid one starts no page until the
        // subscriber logs in, and then it opens with its full body. The reader account, logged in
        // the same way, still gets only the restricted text.
        Host.startBackend();
        // Article 106 is the paid one; the second string is what is served in place of its body to
        // those without access.
        String paid = "http://localhost:8089/article/106.html", only = "Conteúdo exclusivo para assinantes.";
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("url", paid);
        NewsActivity act = Host.follow(Robolectric.buildActivity(SplashActivity.class, push).setup().get(), NewsActivity.class);
        assertTrue(served(web(act)).contains(only)); // a visitor, from a push
        search(act, "Remo vence", true).performClick();
        assertTrue(served(web(act)).contains("Baenão")); // a free article is whole
        search(act, "saneamento", true).performClick();
        // No page is started: the visitor's tap shows the splash-layout login dialog instead,
        // which the next line fills.
        assertNull(web(act));
        login(act, R.layout.fragment_login_splash, "assinante@example.com", "assina123");
        // peek rather than getNext, so web() below can still take the started intent.
        Host.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null, 10000);
        Intent page = web(act);
        assertEquals(106, ((News) page.getSerializableExtra("news")).getId(), 0);
        assertTrue(served(page).contains("Marituba"));

        // The logout is done within the click, so the search right after runs as a visitor.
        act.findViewById(R.id.log_container).performClick(); // logout; the reader logs in
        search(act, "saneamento", true).performClick();
        login(act, R.layout.fragment_login_splash, "leitor@example.com", "leitor123");
        Host.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null, 10000);
        String text = served(web(act));
        assertTrue(text.contains(only) && !text.contains("Marituba"));
    }

    // What the stand-in serves for the page that WebViewActivity loads, with the headers it sends.
    static String served(Intent web) throws Exception {
        // The shadow WebView only records the url and the extra headers, so the page is fetched
        // here with HttpURLConnection. Each recorded header, such as access-token, is copied onto
        // the request, and the body is read as UTF-8.
        WebView view = webView(web);
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        shadowOf(view).getLastAdditionalHttpHeaders().forEach(c::setRequestProperty);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Runs the same search under three tipobloqueio labels set by startWith. With n the
     * predictions row opens the paid article. With t the feed row opens it for a visitor, while
     * the predictions row shows must_login; its positive button leads to the login dialog, and
     * after login the row opens the article. With e the reader logged in under t keeps its session
     * across the restart, and must_subscribe shows with nothing opened.
     */
    @Test
    public void paywallRules() throws Exception {
        NewsActivity act = startWith("n");
        search(act, "saneamento", false).performClick(); // "n": the paywalled article opens
        assertNotNull(opened(act));
        act = startWith("t");
        search(act, "saneamento", true).performClick(); // NewsFragment "t": a visitor reads
        assertNotNull(opened(act));
        search(act, "saneamento", false).performClick(); // NewsActivity "t": login first
        // message() reads the newest dialog, so this must run before any other dialog appears.
        assertEquals(act.getString(R.string.must_login), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        login(act, R.layout.fragment_login_splash, "leitor@example.com", "leitor123");
        TextView row = act.findViewById(R.id.it_logout);
        Host.waitFor(() -> row.getText().toString().equals("Logout"), 10000);
        search(act, "saneamento", false).performClick();
        assertNotNull(opened(act));
        act = startWith("e");
        search(act, "saneamento", false).performClick(); // "e": a reader who is no subscriber
        assertEquals(act.getString(R.string.must_subscribe), message());
        assertNull(opened(act));
    }

    /**
     * After a subscriber logs in, a free article's WebView must be loaded with access-token equal
     * to the user's token and access-name equal to the email, and its MavenAppExportAuth bridge
     * must report logged in. After the logout click, a newly opened page carries the token in no
     * header and the bridge reports logged out.
     */
    @Test
    public void openedPageCarriesTheUsersAccess() throws Exception {
        NewsActivity act = Host.startApp();
        MavenFlipApp app = (MavenFlipApp) act.getApplication();
        act.findViewById(R.id.log_container).performClick();
        login(act, R.layout.fragment_login_new, "assinante@example.com", "assina123");
        Host.waitFor(() -> app.getLoginUser() != null, 10000);
        // Read after the wait, so the token compared below is the one this login issued.
        String token = app.getLoginUser().getToken();
        WebView page = page(act);
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        assertEquals(token, headers.get("access-token"));
        assertEquals("assinante@example.com", headers.get("access-name"));
        assertTrue(((MavenAppExportAuth) shadowOf(page).getJavascriptInterface("MavenAppExportAuth")).isLogged());
        act.findViewById(R.id.log_container).performClick();
        // page() builds a new WebViewActivity, so the headers checked below come from a load made
        // after the logout.
        page = page(act);
        // After the logout the page carries nothing of the session (neither token nor cookie).
        assertFalse(shadowOf(page).getLastAdditionalHttpHeaders().containsValue(token));
        assertFalse(((MavenAppExportAuth) shadowOf(page).getJavascriptInterface("MavenAppExportAuth")).isLogged());
    }

    // The flavour whose urlNewLogin is set logs in through the newLogin service.
    @Test
    public void newLoginFlavourLogsIn() throws Exception {
        // Only urlNewLogin is swapped for the local address. A wrong password must return false
        // and set no user. The right one must return true, set the user type to CADASTRADO and
        // place the user's token in the app's Cookie header.
        Host.startBackend();
        MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
        LoginUtil util = loginUtil(app, R.string.urlNewLogin, "http://localhost:8089/api/newLogin");
        util.setUser("leitor@example.com");
        util.setPassword("errada");
        // login(false) returns its outcome directly, so no polling is needed here.
        assertFalse(util.login(false));
        assertNull(app.getLoginUser());
        util.setPassword("leitor123");
        assertTrue(util.login(false));
        assertEquals("CADASTRADO", app.getTipoUsuario());
        assertEquals(app.getLoginUser().getToken(), app.getHeader().get("Cookie"));
    }

    // A login service that answers plainly: it is asked once a login, and only a whole "1" or
    // "true" logs in, not an error text that holds a 1.
    @Test
    public void plainLoginServiceIsAskedOnceAndReadWhole() throws Exception {
        // One-element arrays let the handler lambda count requests and let the test change the
        // answer later, since a lambda can only capture effectively final locals.
        int[] asked = {0};
        // The first answer is an error text that contains the digit 1, and it must not count as a
        // success.
        String[] answer = {"Erro 1: servi\u00e7o indispon\u00edvel"};
        // Port 0 lets the system pick a free loopback port; a backlog of 0 means the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Counted before replying, so an extra request inside one login attempt would show up
            // in the count checked below.
            asked[0]++;
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            // The body length is given up front, so the reply is sent with a fixed Content-Length
            // rather than chunked.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            MavenFlipApp app = (MavenFlipApp) RuntimeEnvironment.getApplication();
            LoginUtil util = loginUtil(app, R.string.loginWebservice, "http://localhost:" + server.getAddress().getPort() + "/login?");
            util.setUser("leitor@example.com");
            util.setPassword("leitor123");
            assertFalse(util.login(false));
            // Exactly one request per attempt: a retry after the failed answer would make this 2.
            assertEquals(1, asked[0]);
            assertNull(app.getLoginUser());
            answer[0] = "true";
            assertTrue(util.login(false));
            // The count continues from the first attempt, so 2 means the successful login also
            // asked exactly once.
            assertEquals(2, asked[0]);
            assertEquals("leitor@example.com", app.getLoginUser().getUsername());
        } finally {
            // stop(0) closes at once without waiting for open exchanges, and the finally block
            // runs it even when an assertion fails.
            server.stop(0);
        }
    }

    // LoginUtil over the app with one string of another flavour.
    static LoginUtil loginUtil(MavenFlipApp app, int string, String value) {
        // Builds a Resources over the app's own assets, metrics and configuration whose getString
        // returns value for the one id and the real string otherwise, and hands it to LoginUtil
        // through a ContextWrapper. Only getString(int) is overridden, so reads through other
        // methods, such as getText, still see the built-in value. The app itself is passed
        // unchanged as the second argument.
        Resources res = app.getResources();
        Resources flavour = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == string ? value : super.getString(id);
            }
        };
        return new LoginUtil(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return flavour;
            }
        }, app);
    }

    // Opens a free article and gives the WebView of the page it starts.
    static WebView page(NewsActivity act) throws Exception {
        // web() drains the started intents, so the intent used is the one this tap started.
        search(act, "Remo vence", true).performClick();
        return webView(web(act));
    }

    static WebView webView(Intent web) {
        // Each call builds and sets up a new WebViewActivity from the intent, so its WebView holds
        // only the load made during that setup.
        return Robolectric.buildActivity(WebViewActivity.class, web).setup().get().findViewById(R.id.webview);
    }

    // Searches the text and gives the first row: of the results feed (NewsFragment's gate) or
    // of the predictions (NewsActivity's gate).
    static View search(NewsActivity act, String text, boolean feed) throws Exception {
        EditText field = act.findViewById(R.id.etPesquisa);
        RecyclerView list = act.findViewById(feed ? R.id.recycler_news : R.id.recycler_prediction);
        act.findViewById(R.id.pesquisar).performClick();
        field.setText(text);
        if (feed) {
            // The IME search action submits the query to the results feed. The predictions list
            // appears from the typed text alone, so the other branch only waits for it to become
            // visible.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Host.waitFor(() -> ((NewsAdapter) list.getAdapter()).hasSearchResults(), 5000);
        } else {
            Host.waitFor(() -> list.getVisibility() == View.VISIBLE, 5000);
        }
        // The explicit measure and layout make the RecyclerView bind rows; 1080 by 5000 pixels is
        // ample room for the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        // If no view holder is bound at position 0, this throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    // The WebViewActivity the screen started, or null; and its article.
    static Intent web(NewsActivity act) {
        // getNextStartedActivity removes each intent it returns, so intents ahead of the
        // WebViewActivity one are dropped and a later call sees only newer starts. Intents with no
        // component, such as implicit ones, are skipped.
        for (Intent i; (i = shadowOf(act).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
                return i;
            }
        }
        return null;
    }

    static News opened(NewsActivity act) {
        // Null when nothing was started, as when a gate shows a dialog instead of the article.
        Intent i = web(act);
        return i == null ? null : (News) i.getSerializableExtra("news");
    }

    static String message() {
        // Throws if no dialog has been shown yet.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    // The app's start with the backend's tipobloqueio label replaced before NewsActivity reads it.
    static NewsActivity startWith(String tipobloqueio) throws Exception {
        // Runs SplashActivity by hand and waits until it starts its next activity before touching
        // the labels. The tipobloqueio label is appended to all saved labels and the list is saved
        // again, so it is in place before Host.follow builds NewsActivity.
        Host.startBackend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        Repository db = ((MavenFlipApp) splash.getApplication()).getDatasourceWrite();
        List<Labels> labels = db.getAllLabels();
        labels.add(new Labels("tipobloqueio", tipobloqueio));
        db.saveLabels(labels);
        NewsActivity act = Host.follow(splash, NewsActivity.class);
        RecyclerView feed = act.findViewById(R.id.recycler_news);
        // Waits up to 15 seconds for a non-empty feed, so that search() has rows to return.
        Host.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0, 15000);
        return act;
    }

    // Fills the open login dialog (found by its layout tag) and presses its button; returns its message view.
    static TextView login(NewsActivity act, int layout, String user, String password) {
        // Idling the main looper runs the click that shows the dialog, and
        // executePendingTransactions adds its fragment, so findFragmentByTag can see it. The tag
        // is the layout id written as a decimal string.
        shadowOf(Looper.getMainLooper()).idle();
        act.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) act.getFragmentManager().findFragmentByTag(String.valueOf(layout));
        assertNotNull("login dialog shown", dialog);
        View v = dialog.getView();
        ((EditText) v.findViewById(R.id.login_user)).setText(user);
        ((EditText) v.findViewById(R.id.login_password)).setText(password);
        // The message view is returned rather than read here, because the service's answer arrives
        // later.
        v.findViewById(R.id.login_button).performClick();
        return v.findViewById(R.id.login_message);
    }
}
