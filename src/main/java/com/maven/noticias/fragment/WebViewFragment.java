/*
 * Shows either a news item or a plain address in a WebView and sends a shared header map with each
 * load made from createWebView. onCreate takes the news or url and the credentials from saved
 * state, or else from the arguments. onCreateView fills the toolbar's comment area, resolves the
 * token and name, merges them into the static header map and calls createWebView, which restores
 * or loads the page and installs the clients and settings. The JavaScript bridge is added in
 * onStart and removed in onStop. Location prompts from the page wait in geoOrigin and geoCallback
 * until the permission result arrives.
 */
package com.maven.noticias.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.util.MavenAppExportAuth;
import com.maven.mavenflip.util.SessionManager;
import com.maven.mavenflip.util.seekbarcompat.SeekBarCompat;
import com.maven.noticias.WebViewActivity;
import com.maven.noticias.model.News;
import com.maven.noticias.util.AnalyticsApplication;
import com.maven.noticias.util.NetworkHelper;

import java.math.BigDecimal;
import java.util.HashMap;

public class WebViewFragment extends Fragment {

    /**
     * These keys are shared by the argument bundle built in newInstance and the saved-state bundle
     * written in onSaveInstanceState, so onCreate can read either one the same way.
     */
    public static final String ACESS_NAME = "access-name";
    public static final String ACESS_TOKEN = "access-token";
    public static final String NEWS = "news";
    public static final String URL = "url";
    public static final String TAG = "webview - %url";

    /**
     * Fills the url into the template, so "page" gives "webview - page".
     */
    public static String getStringTag(String url) {
        return TAG.replace("%url", url);
    }

    private String url;
    private boolean exit = false;
    /**
     * Static, so it is shared by every instance of this fragment; each onCreateView overwrites or
     * removes the token and name entries, but entries merged from the app's header map stay for
     * later instances.
     */
    private static final HashMap<String, String> headers = new HashMap<>();

    static{
        // Runs once when the class loads; the shown code never removes this entry, so every load
        // that uses the map carries it.
        headers.put("access-type", "app");
    }

    /**
     * The token is stored even when null, but the name key is left out when null, so reading it
     * back gives null either way.
     */
    public static WebViewFragment newInstance(News news, String acessToken, String acessName) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(NEWS, news);
        args.putString(ACESS_TOKEN, acessToken);
        if(acessName != null) {
            args.putString(ACESS_NAME, acessName);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The address is stored under URL and read back in onCreate with getString.
     */
    public static WebViewFragment newInstance(String url, String acessToken, String acessName) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putSerializable(URL, url);
        args.putString(ACESS_TOKEN, acessToken);
        if(acessName != null) {
            args.putString(ACESS_NAME, acessName);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a no-argument constructor to recreate the fragment; state arrives only
     * through the arguments bundle.
     */
    public WebViewFragment() {
    }

    private News news;
    private ProgressBar progress;
    private WebView webview;

    private String acessToken;
    private String acessName;
    /**
     * Set only when onCreate receives saved state; createWebView then restores the page history
     * from it instead of loading an address.
     */
    Bundle save;
    private Repository dataSource;
    private boolean isFav;
    /**
     * Base text zoom in percent; the font popup scales it in steps of ten percent.
     */
    private int defaultFontZoom = 100;

    /**
     * Static, and replaced on each onCreate, so the last created fragment's tracker is the one all
     * instances use.
     */
    public static Tracker tracker;

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart, so the page cannot reach the bridge while the fragment is stopped.
        webview.removeJavascriptInterface("MavenAppExportAuth");
    }

    private void createWebView(){
        Log.d("maven", "createwebview " + save);
        String openUrlFromPush = "";
        // When the onlyWeb resource is non-empty, a pending push address held by the app object is
        // consumed once: it is copied into url and cleared on the app, so a later creation loads
        // the fixed address.
        if(!getResources().getString(R.string.onlyWeb).isEmpty()) {
            if (((MavenFlipApp) getActivity().getApplicationContext()).openUrlFromPush.isEmpty()) {
                ((MavenFlipApp) getActivity().getApplicationContext()).openUrlFromPush = "";
            } else {
                openUrlFromPush = ((MavenFlipApp) getActivity().getApplicationContext()).openUrlFromPush;
                ((MavenFlipApp) getActivity().getApplicationContext()).openUrlFromPush = "";
                url = openUrlFromPush;
            }
        }
        //load saved state or load via url
        if(save != null){
            webview.restoreState(save);
        }else{
            if(!getResources().getString(R.string.onlyWeb).isEmpty()){
                // A push's address opens in place of the fixed one.
                webview.loadUrl(openUrlFromPush.isEmpty() ? getResources().getString(R.string.onlyWeb) : url, headers);
            }else {
                if (news != null) {
                    webview.loadUrl(news.getUrl(), headers);
                } else {
                    webview.loadUrl(url, headers);
                }
            }

        }
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Runs on every resource load and redefines three global page functions that
                // forward to the bridge, so page scripts can call isLogged, openLogin and appback
                // directly.
                webview.loadUrl("javascript:" +
                        "function isLogged(){" +
                        "return MavenAppExportAuth.isLogged();" +
                        "}" +
                        "function openLogin(){" +
                        "MavenAppExportAuth.openLogin();" +
                        "} " +
                        "function appback(){" +
                        "MavenAppExportAuth.back();" +
                        "}");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner once the page is done.
                progress.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The spinner is brought to the front so it draws above the WebView while loading.
                progress.setVisibility(View.VISIBLE);
                progress.bringToFront();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are loaded in the same view; this load goes without the header map, which
                // is only passed in createWebView.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webview.setWebChromeClient(new GeoWebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage m) {
                // Page console output goes to the log; returning true marks the message as
                // handled.
                Log.d("JavaScriptConsole", "" + m.message());
                return true;
            }

        });
        WebSettings webSettings = webview.getSettings();
        // Wide viewport with overview mode fits the page to the screen width; JavaScript is needed
        // for the injected functions and the bridge.
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Keeps the page in its own colors on Android 10 and later.
            webSettings.setForceDark(WebSettings.FORCE_DARK_OFF);
        }

        //use cache if without internet
        if(!NetworkHelper.isConnected(getActivity())){
            // Offline, cached copies are used even when stale, with the network as a fallback;
            // otherwise LOAD_DEFAULT from above stays.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApplication application = new AnalyticsApplication();
        tracker = application.getDefaultTracker();
        if(tracker != null) {
            // The screen name is set for this one screen-view hit and then cleared, so later hits
            // from the shared tracker do not carry it.
            tracker.setScreenName("webViewFragment");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            tracker.setScreenName("");
        }
        // Saved state wins over arguments, and a news item wins over an address, so url stays null
        // whenever a news item is present.
        if(savedInstanceState != null) {
            this.save = savedInstanceState;
            if(savedInstanceState.getSerializable(NEWS) != null){
                this.news = (News) savedInstanceState.getSerializable(NEWS);
            }else{
                this.url = savedInstanceState.getString(URL);
            }
            this.acessToken = savedInstanceState.getString(ACESS_TOKEN);
            this.acessName = savedInstanceState.getString(ACESS_NAME);
        }else if(getArguments() != null) {
            if(getArguments().getSerializable(NEWS) != null){
                this.news = (News) getArguments().getSerializable(NEWS);
            }else{
                this.url = getArguments().getString(URL);
            }
            this.acessToken = getArguments().getString(ACESS_TOKEN);
            this.acessName = getArguments().getString(ACESS_NAME);
        }
        // The favorite state is looked up only for news; otherwise dataSource stays null, and
        // toggleFav is reachable only through the fav item shown for news.
        if(this.news != null){
            dataSource = ((MavenFlipApp) getActivity().getApplicationContext()).getDatasourceWrite();
            isFav = dataSource.isNewsFav(this.news.getId());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the WebView history into the same bundle that onCreate later hands to
        // createWebView through save.
        webview.saveState(outState);
        if(this.news != null) {
            outState.putSerializable(NEWS, this.news);
        }else{
            outState.putString(URL, this.url);
        }
        outState.putString(ACESS_TOKEN, this.acessToken);
        outState.putString(ACESS_NAME, this.acessName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        if(this.news != null){
            // Assumes the host activity is WebViewActivity and uses its toolbar.
            Toolbar toolbar = ((WebViewActivity) getActivity()).getToolbar();
            toolbar.findViewById(R.id.comment_container).setVisibility(View.VISIBLE);
            TextView commentCount = toolbar.findViewById(R.id.comment_count);
            TextView commentText = toolbar.findViewById(R.id.comment_text);
            RelativeLayout commentButton = toolbar.findViewById(R.id.comment_button);

            if(news.doesPermitComms()){
                commentCount.setText(String.valueOf(this.news.getCommentsCount()));
                // With 0 comments the count view shows the comentar text and the label is blank;
                // with 1 it shows "1" and the singular label; with 5 it shows "5" and the plural
                // label.
                switch (this.news.getCommentsCount()){
                    case 0:
                        commentText.setText("");
                        commentCount.setText(R.string.comentar);
                        break;
                    case 1:
                        commentText.setText(R.string.comentario);
                        break;
                    default:
                        commentText.setText(R.string.comentarios);
                }
                if(commentCount != null) {
                    MavenFlipApp.addTV(commentCount);
                }
                if(commentText != null) {
                    MavenFlipApp.addTV(commentText);
                }
            }else{
                commentButton.setVisibility(View.INVISIBLE);
            }
        }

        webview = view.findViewById(R.id.webview);
        progress = view.findViewById(R.id.progressBarWebView);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called.
        setHasOptionsMenu(true);

        SessionManager sessionManager = new SessionManager(getContext());
        User user = sessionManager.getUserDetails();
        LoginUser loginUser;

        // A non-empty token that was passed in is replaced by the app's logged-in user token and
        // name when that user is logged. Otherwise the session user's token and name are used, and
        // both can stay null.
        if(acessToken != null && !acessToken.isEmpty()) {

            if ((loginUser = ((MavenFlipApp)requireActivity().getApplicationContext()).getLoginUser()) != null) {
                if(loginUser.getLogged()) {
                    acessToken = loginUser.getToken();
                    acessName = loginUser.getUsername();
                }
            }
        } else {
            if(user != null){
                acessToken = user.getToken();
                acessName = user.getName();
            }

            Log.d("maven", "access token " + (acessToken != null ? "present" : "absent") + " - " + user);
        }

        // A null value removes the key, so credentials put into the static map by an earlier
        // fragment are not sent.
        if (acessToken != null) {
            headers.put("access-token", this.acessToken);
        } else {
            headers.remove("access-token");
        }

        if (acessName != null) {
            headers.put("access-name", this.acessName);
        } else {
            headers.remove("access-name");
        }

        // The app's extra headers are merged last and so overwrite any same-named entry, including
        // the token and name.
        if(((MavenFlipApp) MavenFlipApp.getAppContext()).getHeader() != null) {
            headers.putAll(((MavenFlipApp) MavenFlipApp.getAppContext()).getHeader());
        }

        // Must come after the header map is complete and after webview and progress are found,
        // since createWebView loads with the map and its clients use progress.
        createWebView();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // No menu is shown when the onlyWeb resource is non-empty.
        if(getResources().getString(R.string.onlyWeb).isEmpty()){
            // The favorite item only appears for a news item with a non-zero id.
            if(this.news != null && this.news.getId() != 0) {
                inflater.inflate(R.menu.web_menu, menu);
            }else{
                inflater.inflate(R.menu.web_menu_no_fav, menu);
            }

            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);

                if (item.getItemId() == R.id.fav) {
                    // The icon follows isFav; toggleFav calls invalidateOptionsMenu, which
                    // rebuilds the menu and updates it.
                    item.setIcon(isFav ? R.drawable.ic_favorite_24dp : R.drawable.ic_unfavorite_24dp);
                }

                Drawable drawable = item.getIcon();
                drawable = DrawableCompat.wrap(drawable);
                // Each icon is wrapped and tinted to the news button color.
                DrawableCompat.setTint(drawable, getResources().getColor(R.color.news_buttons_color));
                item.setIcon(drawable);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The font item's view in the activity is the anchor for the popup.
        View menuItem = getActivity().findViewById(R.id.font);

        if(item.getItemId() == R.id.fav){
            toggleFav();
        } else if(item.getItemId() == R.id.font){
            openFontSizePopup(menuItem);
        } else if(item.getItemId() == R.id.share){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            sendIntent.setType("text/plain");

            // Shares the news item's address when there is one, or else the loaded url.
            String message = this.news != null ? this.news.getUrl() : url;

            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));

        }

        return super.onOptionsItemSelected(item);
    }

    private void toggleFav(){
        // Sets the news item's flag to the new state before the store is updated; isFav still
        // holds the old state until the end of the method.
        this.news.setFavorite(!isFav);

        if(isFav){
            if(tracker != null){
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Favorite")
                        .setAction("unfavorite")
                        .setLabel("id: "+ news.getId() + "Title: " + news.toString())
                        .build());
            }
            dataSource.unsetNewsAsFav(this.news);
        }else{
            if(tracker != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Favorite")
                        .setAction("favorite")
                        .setLabel("id: "+ news.getId() + "Title: " + news.toString())
                        .build());
            }
            // The news row is written before it is marked as a favorite.
            dataSource.createNews(news);
            dataSource.setNewsAsFav(this.news);
        }
        isFav = !isFav;
        getActivity().invalidateOptionsMenu();
    }

    public void openFontSizePopup(View v){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View popup = inflater.inflate(R.layout.popup_font, null);

        SeekBarCompat seekBar = popup.findViewById(R.id.seek_bar);
        // Turns the app's text multiplier into a seek position: 1.3 gives 0.3, rounded to one
        // decimal as 0.3, and multiplied by 10 gives 3.
        BigDecimal percent = new BigDecimal(MavenFlipApp.getTextSizeMultiplier()-1.0);
        seekBar.setProgress(percent.setScale(1, BigDecimal.ROUND_HALF_UP)
                .multiply(new BigDecimal(10))
                .intValue()
        );
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer math: with progress 3, 100 * 13 / 10 gives a text zoom of 130 percent.
                webview.getSettings().setTextZoom(defaultFontZoom * (10 + progress) / 10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Creating the PopupWindow
        final PopupWindow popupWindow =
                new PopupWindow(popup, LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background combined with outside touch lets a tap outside the popup dismiss it.
        ColorDrawable dw = new ColorDrawable();
        dw.setColor(getActivity().getResources().getColor(android.R.color.transparent));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        // Shown under the anchor, shifted 50 pixels right and 30 up.
        popupWindow.showAsDropDown(v, 50, -30);
    }

    /**
     * Valid only after onCreateView has set webview.
     */
    public WebSettings getSettings(){
        return this.webview.getSettings();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The page's bridge: added on every start, since onStop removes it.
        webview.addJavascriptInterface(new MavenAppExportAuth(getActivity()), "MavenAppExportAuth");
    }

    /**
     * Steps back in the page history when it can. It returns true only when a step was taken and
     * exit is false, so the caller can treat false as not handled.
     */
    public boolean goBack() {
        boolean canGoBack = webview.canGoBack();

        if(canGoBack) {
            webview.goBack();
        }

        return canGoBack && !exit;
    }

    // The page's location request that waits for the permission answer.
    private String geoOrigin;
    private GeolocationPermissions.Callback geoCallback;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers the waiting page request: location is allowed only if the first result was
        // granted, and false means the choice is not remembered. The request code is not checked.
        if (geoCallback != null) {
            geoCallback.invoke(geoOrigin, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, false);
            // Cleared so that a later permission result does not answer the same request again.
            geoCallback = null;
        }
    }

    // Simple class for GeoLocation
    public class GeoWebChromeClient extends WebChromeClient{

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {

            // Without the fine location permission, the request is saved and the permission is
            // requested from the fragment.
            if (ContextCompat.checkSelfPermission(WebViewFragment.this.getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // The fragment asks, so the answer comes back to it and then to the page.
                geoOrigin = origin;
                geoCallback = callback;

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(WebViewFragment.this.getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

                    // Both branches request the same permission with request code 0.
                    WebViewFragment.this.requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            0);

                } else {

                    // No explanation needed, we can request the permission.

                    WebViewFragment.this.requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            0);

                }
            } else {
                // Already granted, so the page gets location at once without the choice being
                // remembered.
                callback.invoke(origin, true, false);
            }


        }

    }

}
