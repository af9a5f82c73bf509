/*
 * Runs the main news screen: a side drawer of categories fetched from the web service, a toolbar
 * search with typed predictions and voice input, a settings panel, an optional radio player and a
 * location-based "minha região" feed, all driving one NewsFragment through setTag, setPagesLoaded
 * and onRefresh. onCreate reads server labels from the Repository into TIPO_BLOQUEIO and app-wide
 * flags, wires the views, requests the menu and commits NewsFragment plus, on large screens or in
 * newspaper mode, a tags fragment. drawerToggle and drawerItemsRecycler are assigned only in
 * setToolbar, so the drawer, search and save-state paths that use them depend on setToolbar having
 * run. selectedId is the shared current category: drawer clicks, setTag, openMinhaRegiao and saved
 * state write it, and setItemsToAdapter and setSelectedById read it. Analytics events go to
 * Firebase when FirebaseAnalyticsUtil enables it and otherwise to the static tracker, and are
 * skipped when that is null.
 */
package com.maven.noticias;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.AnimRes;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.fernandodev.easyratingdialog.library.EasyRatingDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.internal.LinkedTreeMap;
import com.maven.common.push.PushGCMUtil;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.util.FirebaseAnalyticsUtil;
import com.maven.mavenflip.util.GPSUtil;
import com.maven.mavenflip.util.HandsUtil;
import com.maven.mavenflip.util.NotificationUtil;
import com.maven.mavenflip.util.SessionManager;
import com.maven.mavenflip.util.seekbarcompat.SeekBarCompat;
import com.maven.mavenflip.view.activity.NewsStandActivity;
import com.maven.mavenflip.view.activity.UtilActivity;
import com.maven.mavenflip.view.dialog.LoginDialogNew;
import com.maven.mavenflip.view.dialog.LoginDialogSplash;
import com.maven.noticias.adapter.DrawerItemAdapter;
import com.maven.noticias.adapter.PredictionAdapter;
import com.maven.noticias.adapter.RadioAdapter;
import com.maven.noticias.adapter.TagAdapter;
import com.maven.noticias.adapter.TagAdapterNews;
import com.maven.noticias.fragment.NewsFragment;
import com.maven.noticias.fragment.TagsFragment;
import com.maven.noticias.fragment.TagsFragmentNews;
import com.maven.noticias.fragment.WebViewFragment;
import com.maven.noticias.model.Content;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.model.Labels;
import com.maven.noticias.model.News;
import com.maven.noticias.model.PredictionResponse;
import com.maven.noticias.model.Radio;
import com.maven.noticias.util.AnalyticsApplication;
import com.maven.noticias.util.ItemClickSupport;
import com.maven.noticias.util.MaskableFrameLayout;
import com.maven.noticias.util.ProgressLoader;
import com.maven.noticias.util.ScalableEditText;
import com.maven.noticias.util.ScalableTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.cachapa.expandablelayout.ExpandableLayout;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class NewsActivity extends UtilActivity {

    /**
     * Request codes that onActivityResult uses to tell its flows apart. The voice button starts
     * recognition with INTENT_VOICE_SEARCH, INTENT_YOUTUBE_PLAYER triggers a refresh when the
     * fragment has no adapter, and INTENT_SELECT_IMAGE uploads a picked picture as the user's
     * avatar. Only their being distinct from each other matters to the code here.
     */
    public static final int INTENT_SELECT_IMAGE = 1991;
    public static final int INTENT_VOICE_SEARCH = 1967;
    public static final int INTENT_YOUTUBE_PLAYER = 1969;
    /**
     * Ids of the fixed drawer entries that setItemsToAdapter puts ahead of the server's
     * categories. getSelectedItem answers null for any selectedId of zero or below, so these three
     * are never looked up in the adapter. setSelectedById treats them specially: TAG_FAV and
     * TAG_HOME pass through, TAG_EDICAO keeps the current selection.
     */
    public static final int TAG_HOME = 0;
    public static final int TAG_EDICAO = -1;
    public static final int TAG_FAV = -2;
    /**
     * Static so it survives between activity instances. onCreate assigns it only when Firebase
     * Analytics is off, so under Firebase it can stay null, and every Google Analytics branch
     * checks it before sending.
     */
    public static Tracker tracker;

    /**
     * Holds the last submitted search, trimmed, written when the keyboard's search action fires;
     * being static, getQuery can read it without an activity reference. It stays null until the
     * first search.
     */
    private static StringBuilder query;

    public AnalyticsApplication analyticsApplication;
    public SessionManager session;
    public User user;
    private Repository datasource;
    private DrawerLayout drawerLayout;
    private RecyclerView drawerItemsRecycler;
    private RelativeLayout drawermenu;
    private FrameLayout tags;
    private FrameLayout pesquisador;

    private ImageView logo;
    private View space, space2;
    private ImageView pesquisar, user_pic, clickable;
    private ScalableEditText etPesquisa;
    private ScalableTextView newsNotification, olaUsuario;
    private MaskableFrameLayout mask;

    private TagsFragment fragmentTags;
    private TagsFragmentNews fragmentTagsNews;
    private TagsFragment tagFragment;
    private TagsFragmentNews tagFragmentNews;
    private NewsFragment fragment;
    private DrawerItemAdapter adapter;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;

    private LinearLayout configLayout;
    private View configOpen, configClose, dim;
    private SwitchCompat ocultar_switch;
    private FrameLayout ocultarContainer, limparContainer, avaliarContainer, atualizarContainer, limparCacheContainer, politicasContainer, fonteContainer, logContainer;
    private String privacyPolicyUrl;

    private RecyclerView predictionRecycler;
    private ScalableTextView itLogout;

    private ArrayList<DrawerItem> drawerItems;
    private ProgressLoader pLoader;
    /**
     * The drawer id of the current category, shared by the drawer click handler, setTag,
     * openMinhaRegiao and setSelectedById. It survives recreation through the "selectedId" bundle
     * key and seeds the selection of each new DrawerItemAdapter built in setItemsToAdapter.
     */
    private int selectedId;
    /**
     * Article blocking mode read from the "tipobloqueio" label in onCreate. canOpenNews compares
     * it case-insensitively with "n", "t" and "e"; any other value means no article opens and no
     * dialog is shown. It stays null when no such label exists.
     */
    private String TIPO_BLOQUEIO;

    private ExpandableLayout radio_layout;
    private LinearLayout radiotoggle;
    private ImageView arrow_toggle;
    private ImageView icon_play;
    private TextView tv_radio;
    private RecyclerView recyclerRadio;
    private ProgressBar progress_radio;
    private ArrayList<Radio> radios;
    private RadioAdapter radioAdapter;
    /**
     * Radio player state kept across recreation: onSaveInstanceState writes all three and onCreate
     * reads them back before populateRadio rebuilds the panel. isplaying flips on each play button
     * tap; isLoading follows showloader and stoploader.
     */
    private boolean isplaying=false,isExpanded,isLoading;

    /**
     * Records whether showRequest has run in this activity instance; 0 means the permission
     * explainer has not been shown yet. It is not saved, so it starts at 0 again after recreation.
     */
    private int first =0;


    /**
     * Static accessor for the last search, returning an empty string rather than null before any
     * search was made.
     */
    public static String getQuery() {
        return query != null ? query.toString() : "";
    }

    public TagsFragment getTagFragment() {
        return tagFragment;
    }

    public TagsFragmentNews getTagFragmentNews() {
        return tagFragmentNews;
    }

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Only positive ids are looked up, through the adapter the drawer recycler currently holds.
     * Home, favourites and digital edition (ids 0, -2 and -1) lead to null, as does any id the
     * adapter lacks, so callers must check the result.
     */
    public DrawerItem getSelectedItem() {
        if (selectedId > 0) {
            return ((DrawerItemAdapter) drawerItemsRecycler.getAdapter()).getItemById(selectedId);
        }
        return null;
    }

    /**
     * Case-insensitive linear scan of the drawer adapter field, returning the first match or null;
     * with duplicate names the earlier position wins.
     */
    public DrawerItem getItemByName(String name) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getName().equalsIgnoreCase(name)) {
                return adapter.getItem(i);
            }
        }
        return null;
    }

    /**
     * Compares the adapter's own selection, not selectedId, so it reflects whatever the adapter
     * was last told.
     */
    public boolean isFavSelected() {
        return adapter.getItemSelectedId() == TAG_FAV;
    }

    public DrawerItemAdapter getAdapter() {
        return adapter;
    }

    /**
     * fragmentTags exists only when onCreate ran with a large-screen layout outside newspaper
     * mode; getTagAdapterNews below needs fragmentTagsNews, which exists only in newspaper mode.
     */
    public TagAdapter getTagAdapter() {
        return fragmentTags.getAdapter();
    }

    public TagAdapterNews getTagAdapterNews() {
        return fragmentTagsNews.getAdapter();
    }

    /**
     * True once the drawer recycler holds at least one row; it reads drawerItemsRecycler, which
     * setToolbar assigns.
     */
    public boolean isInitialized() {
        return drawerItemsRecycler.getAdapter().getItemCount() > 0;
    }

    /**
     * Decided by the publishing web service URL resource alone: any URL containing "v3" counts,
     * and setItemsToAdapter then adds the digital edition entry.
     */
    public boolean isv3() {
        return getString(R.string.urlWebservicePublish).contains("v3");
    }

    /**
     * Does nothing unless the session user has a name. Then it shows the greeting and picture,
     * hides the mask, and loads the avatar with Glide when it is non-empty; any exception from
     * that load is swallowed, leaving the placeholder. The login row then reads "Logout".
     */
    public void setUserBar() {
        if (session.getUserDetails().getName() != null) {
            olaUsuario.setVisibility(View.VISIBLE);
            user_pic.setVisibility(View.VISIBLE);
            mask.setVisibility(View.GONE);
            if (session.getUserDetails().getAvatar() != null && !session.getUserDetails().getAvatar().isEmpty()) {
                try {
                    Glide.with(NewsActivity.this).load(session.getUserDetails().getAvatar()).placeholder(R.drawable.user_placeholder).into(user_pic);
                } catch (Exception e) {
                }
            }

            String userNameStr = getString(R.string.oi).concat(" ").concat(session.getUserDetails().getName());
            olaUsuario.setText(userNameStr);
            itLogout.setText("Logout");
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * EdgeToEdge.enable runs before super.onCreate, and setDecorFitsSystemWindows(false) lets the
     * layout draw under the system bars; the app object receives this activity before any view
     * exists.
     */
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        getApp().setNewsActivity(this);
        setContentView(R.layout.activity_news);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // The writable Repository is needed at once, because the label loop just below and the
        // settings switches read from it.
        datasource = ((MavenFlipApp) getApplicationContext()).getDatasourceWrite();

        pLoader = new ProgressLoader(NewsActivity.this);

        final NotificationUtil notificationUtil = new NotificationUtil(NewsActivity.this);
        notificationUtil.start();

        // Each recognised label sets one value, and a later duplicate overwrites an earlier one.
        // "S" turns search or comments on, and "L" makes access clear, which setLogAction uses to
        // hide the login row. gpsRange goes through Integer.valueOf, so a non-numeric value throws
        // NumberFormatException and stops onCreate.
        List<Labels> allLabels = datasource.getAllLabels();

        for(Labels labels:allLabels){

            if(labels.getName().equalsIgnoreCase("tipobloqueio")){

                Log.d("CLICKNEWS", "tipobloqueio setando tipo: " + labels.toString());
                TIPO_BLOQUEIO = labels.getValue();
            }

            if(labels.getName().equalsIgnoreCase("PermiteBusca")){

                Log.d("CLICKNEWS", "permiteBusca setando tipo: " + labels.toString());
                ((MavenFlipApp) getApplicationContext()).setSearchAvailable(labels.getValue().equals("S"));
            }

            if(labels.getName().equalsIgnoreCase("PermiteComentarios")){

                Log.d("CLICKNEWS", "PermiteComentarios setando tipo: " + labels.toString());
                ((MavenFlipApp) getApplicationContext()).setCommAvailable(labels.getValue().equals("S"));
            }

            if(labels.getName().equalsIgnoreCase("TipoAcesso")){

                ((MavenFlipApp) getApplicationContext()).setAccessClear(labels.getValue().equals("L"));
            }

            if(labels.getName().equalsIgnoreCase("gpsRange")){
                ((MavenFlipApp) getApplicationContext()).setGpsRange(Integer.valueOf(labels.getValue()));
            }

        }


        // The session must exist before setLogAction and canOpenNews run; user is a snapshot that
        // setLogAction and the logout path refresh later.
        session = new SessionManager(getApplicationContext());

        user = session.getUserDetails();

        Log.d("SESSIONMANAGER", "user: " + user.toString());

        // Screen tracking uses one backend. Without Firebase, getGA yields the app's own analytics
        // id or "fail", and "fail" falls back to the default tracker. The screen name is set, sent
        // in one screen view, then cleared so later event hits from this tracker do not carry it.
        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)) {
            FirebaseAnalyticsUtil.addScreen(this, "newsActivity");
        } else {
            if (!getGA().equalsIgnoreCase("fail")) {
                NewsActivity.tracker = ((MavenFlipApp) getApplicationContext()).getAppTracker(getGA());
            } else {
                //Pega o Tracker padrão do app
                NewsActivity.tracker = ((MavenFlipApp) getApplicationContext()).getDefaultTracker();
            }
            if (NewsActivity.tracker != null) {
                NewsActivity.tracker.setScreenName("newsActivity");
                NewsActivity.tracker.send(new HitBuilders.ScreenViewBuilder().build());
                NewsActivity.tracker.setScreenName("");
            }
        }

        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        PushGCMUtil.registerListener(this);

        logo = findViewById(R.id.img_logo);
        space = findViewById(R.id.space);
        space2 = findViewById(R.id.space2);
        pesquisar = findViewById(R.id.pesquisar);
        pesquisador = findViewById(R.id.pesquisador);
        etPesquisa = findViewById(R.id.etPesquisa);
        newsNotification = findViewById(R.id.news_notification);

        newsNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is hidden first and the fragment is then asked to add the recent
                // news, so one tap both dismisses the notice and applies it.
                hideNewsNotification();
                fragment.addRecentNews();
            }
        });

        configLayout = findViewById(R.id.config_layout);

        configOpen = findViewById(R.id.config_open);
        configOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is made visible before the fade to full alpha; otherwise the 250 ms
                // animation would run on a view that is not drawn.
                configLayout.setVisibility(View.VISIBLE);
                configLayout.animate().alpha(1).setDuration(250);
            }
        });

        configClose = findViewById(R.id.config_close);
        configClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fading out keeps the panel visible until the animation ends; only onAnimationEnd
                // sets it GONE.
                configLayout.animate().alpha(0).setDuration(250).setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is removed after hiding because the view's animator keeps
                        // it, and the next open animation would otherwise hide the panel again
                        // when it ends.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                configLayout.setVisibility(View.GONE);
                                configLayout.animate().setListener(null);
                            }
                        });

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        });

        ocultarContainer = findViewById(R.id.ocultar_container);
        ocultar_switch = findViewById(R.id.ocultar_switch);

        // The stored "ocultar_lidas" value, "1" meaning hide read news, is applied before the
        // listener is attached, so setting the initial state neither logs an event nor refreshes
        // the feed.
        ocultar_switch.setChecked(datasource.getConfig("ocultar_lidas").equals("1"));
        ocultar_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Log.d("GA", " menu config: ");
                if (FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)) {
                    FirebaseAnalyticsUtil.addEntry(NewsActivity.this, "menu config", "", "ocultar lidas");
                } else {
                    if (NewsActivity.tracker != null) {
                        NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("menu config")
                                .setAction("ocultar lidas")
                                .setLabel("")
                                .build());
                    }
                }

                // The setting is written before onRefresh so the fragment reloads under the new
                // hide rule.
                datasource.setConfig("ocultar_lidas", isChecked ? "1" : "0");
                fragment.onRefresh();
            }
        });

        ocultarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the row flips the switch, which fires the change listener
                // above just as a direct tap would.
                ocultar_switch.setChecked(!ocultar_switch.isChecked());
            }
        });

        limparContainer = findViewById(R.id.limpar_container);
        limparContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)) {
                    FirebaseAnalyticsUtil.addEntry(NewsActivity.this, "menu config", "segue para alert sim ou não", "limpar matérias lidas");
                } else if (FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)) {
                    FirebaseAnalyticsUtil.addEntry(NewsActivity.this, "menu config", "segue para alert sim ou não", "limpar matérias lidas");
                } else {
                    if (tracker != null) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("menu config")
                                .setAction("limpar matérias lidas")
                                .setLabel("segue para alert sim ou não")
                                .build());
                    }
                }
                // Nothing is cleared until the user confirms; both buttons log their choice before
                // acting.
                AlertDialog.Builder builder = new AlertDialog.Builder(NewsActivity.this);
                builder.setTitle(R.string.atencao);
                builder.setMessage(R.string.clean_read);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)) {
                            FirebaseAnalyticsUtil.addEntry(NewsActivity.this, "menu config", "alert opção NÃO", "limpar matérias lidas");
                        } else {
                            if (NewsActivity.tracker != null) {
                                NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("menu config")
                                        .setAction("limpar matérias lidas")
                                        .setLabel("alert opção NÃO")
                                        .build());
                            }
                        }
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)) {
                            FirebaseAnalyticsUtil.addEntry(NewsActivity.this, "menu config", "alert opção SIM", "limpar matérias lidas");
                        } else {
                            if (NewsActivity.tracker != null) {
                                NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("menu config")
                                        .setAction("limpar matérias lidas")
                                        .setLabel("alert opção SIM")
                                        .build());
                            }
                        }
                        dialog.dismiss();
                        // Marks every stored article unread, reloads the feed so the read markers
                        // disappear, and closes the drawer.
                        datasource.setAllNewsNotRead();
                        fragment.onRefresh();
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    }
                });
                builder.create().show();
            }
        });

        avaliarContainer = findViewById(R.id.avaliar_container);
        avaliarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)) {
                    FirebaseAnalyticsUtil.addEntry(NewsActivity.this, "menu config", "", "avaliar aplicativo");
                } else {
                    if (NewsActivity.tracker != null) {
                        NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("menu config")
                                .setAction("avaliar aplicativo")
                                .setLabel("")
                                .build());
                    }
                }
                // Each tap builds a new EasyRatingDialog and asks it to rate now.
                final EasyRatingDialog easyRatingDialog = new EasyRatingDialog(NewsActivity.this);
                easyRatingDialog.rateNow();
            }
        });

        atualizarContainer = findViewById(R.id.atualizar_container);
        atualizarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)) {
                    FirebaseAnalyticsUtil.addEntry(NewsActivity.this, "menu config", "", "atualizar");
                } else {
                    if (NewsActivity.tracker != null) {
                        NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("menu config")
                                .setAction("atualizar")
                                .setLabel("")
                                .build());
                    }
                }
                // A manual refresh reloads the current category and closes the drawer so the feed
                // is visible.
                fragment.onRefresh();
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        limparCacheContainer = findViewById(R.id.limpar_cache_container);
        limparCacheContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)) {
                    FirebaseAnalyticsUtil.addEntry(NewsActivity.this, "menu config", "segue para alert sim ou não", "limpar cache");
                } else {
                    if (NewsActivity.tracker != null) {
                        NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("menu config")
                                .setAction("limpar cache")
                                .setLabel("segue para alert sim ou não")
                                .build());
                    }
                }
                // The cache is deleted only after the user confirms in this dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(NewsActivity.this);
                builder.setTitle(R.string.atencao);
                builder.setMessage(R.string.clean_cache);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)) {
                            FirebaseAnalyticsUtil.addEntry(NewsActivity.this, "menu config", "alert opção NÃO", "limpar cache");
                        } else {
                            if (NewsActivity.tracker != null) {
                                NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("menu config")
                                        .setAction("limpar cache")
                                        .setLabel("alert opção NÃO")
                                        .build());
                            }
                        }
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)) {
                            FirebaseAnalyticsUtil.addEntry(NewsActivity.this, "menu config", "alert opção SIM", "limpar cache");
                        } else {
                            if (NewsActivity.tracker != null) {
                                NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("menu config")
                                        .setAction("limpar cache")
                                        .setLabel("alert opção SIM")
                                        .build());
                            }
                        }
                        dialog.dismiss();
                        // Deletes the app's internal cache directory, then recomputes the size
                        // label and the geolocation switch through initializeCache.
                        deleteCache(getApplicationContext());
                        initializeCache();
                    }
                });
                builder.create().show();
            }
        });
        politicasContainer = findViewById(R.id.politicas_container);
        privacyPolicyUrl = getResources().getString(R.string.privacy_policy_url);
        // An empty privacy policy URL resource hides the row; the listener is still attached but
        // cannot fire while the row is GONE.
        if (privacyPolicyUrl.isEmpty()) {
            politicasContainer.setVisibility(View.GONE);
        }
        politicasContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page in WebViewActivity; when a user object exists its token and name
                // travel as "access-token" and "access-name" extras, the same pattern the
                // talk-to-us row, the drawer links and tratarOpenPush use.
                Intent rintent = new Intent(NewsActivity.this, WebViewActivity.class);
                rintent.putExtra("url", privacyPolicyUrl);
                if (user != null) {
                    rintent.putExtra("access-token", user.getToken());
                    rintent.putExtra("access-name", user.getName());
                }
                startActivity(rintent);
            }
        });

        FrameLayout talkus_con = findViewById(R.id.talkus_container);
        final String urlTalkUs = getResources().getString(R.string.urlFaleConosco);

        // Same rule as the privacy row: an empty urlFaleConosco resource hides this entry.
        if (urlTalkUs.isEmpty()) {
            talkus_con.setVisibility(View.GONE);
        }
        talkus_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rintent = new Intent(NewsActivity.this, WebViewActivity.class);
                rintent.putExtra("url", urlTalkUs);
                if (user != null) {
                    rintent.putExtra("access-token", user.getToken());
                    rintent.putExtra("access-name", user.getName());
                }
                startActivity(rintent);
            }
        });

        fonteContainer = findViewById(R.id.fonte_container);

        fonteContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)) {
                    FirebaseAnalyticsUtil.addEntry(NewsActivity.this, "menu config", "", "opção tam fonte");
                } else {
                    if (NewsActivity.tracker != null) {
                        NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("menu config")
                                .setAction("opção tam fonte")
                                .setLabel("")
                                .build());
                    }
                }
                // The popup uses the font row only as its anchor view and is shown centred on
                // screen.
                openFontSizePopup(fonteContainer);
            }
        });

        logContainer = findViewById(R.id.log_container);

        predictionRecycler = findViewById(R.id.recycler_prediction);
        // The predictions list starts with an empty adapter so changeStateSearcher, which reads
        // getAdapter().getItemCount(), finds an adapter before the first prediction arrives.
        predictionRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        PredictionAdapter pAdapter = new PredictionAdapter(NewsActivity.this, new ArrayList<News>());
        predictionRecycler.setAdapter(pAdapter);
        // Dim overlay behind the search bar; changeStateSearcher fades it in and out and makes it
        // a tap-to-close area.
        dim = findViewById(R.id.predict_dim);

        ImageView voiceSearch = findViewById(R.id.voice_search);

        voiceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)) {
                    FirebaseAnalyticsUtil.addEntry(NewsActivity.this, "action bar", "", "pesquisa por voz");
                } else {
                    if (NewsActivity.tracker != null) {
                        NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("action bar")
                                .setAction("pesquisa por voz")
                                .setLabel("")
                                .build());
                    }
                }
                // Free-form speech recognition; the recognised text comes back to onActivityResult
                // under INTENT_VOICE_SEARCH and is placed in the search field, not searched
                // directly.
                Intent voice = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                voice.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                startActivityForResult(voice, INTENT_VOICE_SEARCH);
            }
        });

        // When the "PermiteBusca" label did not enable search, the button is made INVISIBLE,
        // keeping its place in the toolbar, and has no listener.
        if(getApp().isSearchAvailable()) {

            pesquisar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)) {
                        FirebaseAnalyticsUtil.addEntry(NewsActivity.this, "action bar", "", "pesquisar");
                    } else {
                        if (NewsActivity.tracker != null) {
                            NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("action bar")
                                    .setAction("pesquisar")
                                    .setLabel("")
                                    .build());
                        }
                    }
                    changeStateSearcher(true);
                }
            });
        }else{
            pesquisar.setVisibility(View.INVISIBLE);
            pesquisar.setOnClickListener(null);
        }

        etPesquisa.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits. The keyboard is hidden inside a try
                // because getCurrentFocus can be null; the bar closes; the trimmed text is kept in
                // query while callSearch receives the untrimmed text. Returning false leaves the
                // event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        InputMethodManager inputManager = (InputMethodManager) getApplicationContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager.isAcceptingText()) {
                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    changeStateSearcher(false);
                    query = new StringBuilder(etPesquisa.getText().toString().trim());
                    callSearch(etPesquisa.getText().toString());
                }
                return false;
            }
        });

        etPesquisa.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Predictions start at five characters: typing "fores" requests them, and deleting
                // back to "fore" hides the list and drops the old results by installing an empty
                // adapter. Each change at five or more characters sends another request.
                if (s.length() >= 5) {
                    callPredictions(s);
                } else {
                    predictionRecycler.setVisibility(View.GONE);
                    predictionRecycler.setAdapter(new PredictionAdapter(NewsActivity.this, new ArrayList<News>()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Restored before the drawer adapter is built, so setItemsToAdapter can reselect the saved
        // category.
        if (savedInstanceState != null) {
            selectedId = savedInstanceState.getInt("selectedId");
        }

        drawerLayout = findViewById(R.id.drawer_layout);

        drawerItems = new ArrayList<>();

        // Created with an empty list so methods that read adapter, such as isFavSelected and
        // getItemByName, have one before the menu request answers; 1 is its initial selection.
        if (adapter == null) {
            adapter = new DrawerItemAdapter(NewsActivity.this, drawerItems, 1);
        }

        if (savedInstanceState == null) {
            // A fresh start fetches the menu with the API key and the debug flag; a non-null body
            // rebuilds the drawer, while a failure leaves the empty drawer created above.
            MavenFlipApp.getService(0, this).menuItems(MavenFlipApp.API_KEY, getResources().getBoolean(R.bool.debug)).enqueue(new Callback<List<DrawerItem>>() {
                @Override
                public void onResponse(Response<List<DrawerItem>> response, Retrofit retrofit) {
                    try {
                        if (response.body() != null) {
                            setItemsToAdapter(response.body());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        } else {
            adapter.setItemSelectedId(savedInstanceState.getInt("itemSelectedId"));
            // After recreation the saved list is reused with no network call; the cast matches the
            // list that onSaveInstanceState stored under "drawerItems".
            setItemsToAdapter((ArrayList<DrawerItem>) savedInstanceState.getSerializable("drawerItems"));
        }

        user_pic = findViewById(R.id.user_pic);
        mask = findViewById(R.id.mask);
        clickable = findViewById(R.id.clickable);

        // Loads the session user's avatar into the picture, keeping the placeholder while it loads
        // or when it cannot be loaded.
        Glide.with(this).load(user.getAvatar()).placeholder(R.drawable.user_placeholder).into(user_pic);

        olaUsuario = findViewById(R.id.ola_usuario);
        // A new NewsFragment replaces whatever is in the section on every onCreate, with the home
        // page shown unless hideHome is set. In the same transaction a tags pane is added on large
        // screens or in newspaper mode: TagsFragmentNews in newspaper mode, with "openClick" 0
        // when home is hidden, otherwise TagsFragment.
        fragment = NewsFragment.newInstance(!getResources().getBoolean(R.bool.hideHome));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.section, fragment, "news");
        if (getResources().getBoolean(R.bool.isLarge) || getApp().isNewspaper()) {
            tags = findViewById(R.id.tags);

            if (getApp().isNewspaper()) {
                fragmentTagsNews = TagsFragmentNews.newInstance();
                if(getResources().getBoolean(R.bool.hideHome)){
                    Bundle bundle = new Bundle();
                    bundle.putInt("openClick", 0);
                    fragmentTagsNews.setArguments(bundle);
                }
                transaction.replace(R.id.tags, fragmentTagsNews, "tags");
            } else {
                fragmentTags = TagsFragment.newInstance();
                transaction.replace(R.id.tags, fragmentTags, "tags");
            }
        }
        // One commit covers the news and tags fragments, so both are attached together.
        transaction.commit();

        ScalableTextView configuracoes = findViewById(R.id.configuracoes);
        ScalableTextView it_atualizar = findViewById(R.id.it_atualizar);
        ScalableTextView it_avaliar = findViewById(R.id.it_avaliar);
        ScalableTextView it_ocultar = findViewById(R.id.it_ocultar);
        ScalableTextView it_limpar = findViewById(R.id.it_limpar);
        ScalableTextView it_fonte = findViewById(R.id.it_fonte);
        ScalableTextView it_ccache = findViewById(R.id.it_ccache);
        ScalableTextView cachesize = findViewById(R.id.cachesize);
        ScalableTextView it_policy = findViewById(R.id.it_policy);
        ScalableTextView it_geolocalizacao = findViewById(R.id.it_geolocalizacao);
        ScalableTextView it_talkus = findViewById(R.id.it_talkus);
        itLogout = findViewById(R.id.it_logout);

        // Each text view found in this layout is passed to MavenFlipApp.addTV; the null checks
        // skip rows findViewById did not find. The registration happens before the stored
        // multiplier is applied below.
        if (etPesquisa != null) {
            MavenFlipApp.addTV(etPesquisa);
        }
        if (newsNotification != null) {
            MavenFlipApp.addTV(newsNotification);
        }
        if (newsNotification != null) {
            MavenFlipApp.addTV(newsNotification);
        }
        MavenFlipApp.addTV(configuracoes);
        if (it_atualizar != null) {
            MavenFlipApp.addTV(it_atualizar);
        }
        if (it_avaliar != null) {
            MavenFlipApp.addTV(it_avaliar);
        }
        if (it_ocultar != null) {
            MavenFlipApp.addTV(it_ocultar);
        }
        if (it_limpar != null) {
            MavenFlipApp.addTV(it_limpar);
        }
        if (it_fonte != null) {
            MavenFlipApp.addTV(it_fonte);
        }
        if (it_ccache != null) {
            MavenFlipApp.addTV(it_ccache);
        }
        if (cachesize != null) {
            // initializeCache writes into the cachesize view, so it runs only when that view
            // exists.
            initializeCache();
            MavenFlipApp.addTV(cachesize);
        }
        if (it_policy != null) {
            MavenFlipApp.addTV(it_policy);
        }
        if (it_geolocalizacao != null) {
            MavenFlipApp.addTV(it_geolocalizacao);
        }
        if (it_talkus != null) {
            MavenFlipApp.addTV(it_talkus);
        }
        if (itLogout != null) {
            MavenFlipApp.addTV(itLogout);
        }
        if (olaUsuario != null) {
            MavenFlipApp.addTV(olaUsuario);
        }
        // Every registered text view starts at the stored font_multiplier (progress 5 gives 1.5).
        MavenFlipApp.setTextSizeMultiplier(1 + (float) storedFontProgress() / 10);

        // Any URL left by a push notification is opened now, after the fragments are committed;
        // setLogAction then fills in the greeting and login row.
        tratarOpenPush();

        setLogAction();

        if(getApp().hasRadio()){
            recyclerRadio = findViewById(R.id.radio_recycler);
            // One-column grid with a separator 1.5 dp thick in the drawer's selected colour under
            // each radio row.
            recyclerRadio.setLayoutManager(new GridLayoutManager(this, 1));
            final SeparatorDecoration decoration = new SeparatorDecoration(this,getResources().getColor(R.color.drawer_selected_color), 1.5f);
            recyclerRadio.addItemDecoration(decoration);

            radio_layout = findViewById(R.id.radio_layout);
            radiotoggle = findViewById(R.id.radiotoggle);
            arrow_toggle = findViewById(R.id.arrow_toggle);
            icon_play = findViewById(R.id.icon_play);
            progress_radio = findViewById(R.id.progress_radio);
            tv_radio = findViewById(R.id.tv_radio);

            arrow_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the list, then arrowtoggle sets the arrow from the layout's new
                    // state.
                    radio_layout.toggle();
                    arrowtoggle();

                }
            });

            if(savedInstanceState!= null){
                // Restored values feed populateRadio: isExpanded and isLoading decide how the
                // panel reappears, isplaying which icon it shows.
                radios = (ArrayList<Radio>) savedInstanceState.getSerializable("radios");
                isplaying = savedInstanceState.getBoolean("isPlaying");
                isExpanded = savedInstanceState.getBoolean("isExpanded");
                isLoading = savedInstanceState.getBoolean("isLoading");
            }

            // The list is fetched again when the app is not initialized or no radios were saved,
            // otherwise rebuilt from the restored list. Right after a fetch is started radios is
            // still null, so the toolbar below stays hidden until retrieveRadios' response shows
            // it.
            if(!getApp().isInitialized()|| radios == null) {
                retrieveRadios();
            }else if(radios!= null){
                populateRadio();
            }
            //Exibe a toolbar do radio no menu lateral
            if (radios != null && !radios.isEmpty()) {
                radiotoggle.setVisibility(View.VISIBLE);
            } else {
                radiotoggle.setVisibility(View.GONE);
            }
        }else{
            radiotoggle = findViewById(R.id.radiotoggle);
            radiotoggle.setVisibility(View.GONE);
        }
        // The app's last location is seeded from the GPS provider only when the app has none yet,
        // so a value already set is kept.
        if(getApp().getGPSsmart().location().getLastLocation() != null && getApp().getLastLocation()==null){
            getApp().setLastLocation(getApp().getGPSsmart().location().getLastLocation());
        }
        //Inicia o serviço de GPS
        HandsUtil.startGPSService(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs only while GPSAlreadyCalled is false. After minhaRegiaoTempoGPS seconds (a value of 5
     * gives 5000 ms) it finds, on the UI thread, the drawer row with the item's id and clicks that
     * row's view as a user tap would. The timer cancels itself in its single run so its thread
     * ends.
     */
    private void verificaTimerGPS(DrawerItem item){

        //só agenda o clique se a opção de GPS ainda não foi definida
        if(!GPSUtil.GPSAlreadyCalled(this)) {
            final int temp = getResources().getInteger(R.integer.minhaRegiaoTempoGPS);
            final int tempoSeg = temp*1000;
            final Activity activity = this;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DrawerItemAdapter adapterTemp = ((DrawerItemAdapter) drawerItemsRecycler.getAdapter());

                            for (int i = 0; i < adapterTemp.getItemCount(); i++) {
                                if (adapterTemp.getItem(i).getId() == item.getId()) {
                                    // findViewHolderForAdapterPosition returns a holder only for a
                                    // row that is currently laid out.
                                    drawerItemsRecycler.findViewHolderForAdapterPosition(i).itemView.performClick();
                                    return;
                                }
                            }
                        }
                    });
                }
            },tempoSeg);
        }
    }

    /**
     * Updates the greeting and login row unless access is clear. The user counts as logged in when
     * the app's LoginUser says so or the session user has an email. The greeting name comes from
     * LoginUser's nome, else its username, else the session user's name; a visitor gets
     * "Visitante", and a null name becomes "Assinante".
     */
    public void setLogAction() {
        if(!((MavenFlipApp) getApplicationContext()).isAccessClear()) {
            user = session.getUserDetails();
            LoginUser loginUser = App.getLoginUser();

            final boolean userLogged = (loginUser != null && loginUser.getLogged()) || (user.getEmail() != null);

            String primeiroNome;

            if (userLogged) {
                if (loginUser != null) {
                    if (loginUser.getNome() != null && !loginUser.getNome().isEmpty()) {
                        primeiroNome = loginUser.getNome();
                    } else {
                        primeiroNome = loginUser.getUsername();
                    }
                } else {
                    primeiroNome = user.getName();
                }
            } else {
                primeiroNome = "Visitante";
            }

            final String userNameStr = getString(R.string.oi).concat(" ").concat(primeiroNome == null ? "Assinante" : primeiroNome);
            olaUsuario.setText(userNameStr);

            // The picture is hidden on every call here; setUserBar is what shows it.
            user_pic.setVisibility(View.GONE);

            String logAction = "Logout";

            if (userLogged) {
                itLogout.setText("Logout");
                olaUsuario.setVisibility(View.VISIBLE);
            } else {
                itLogout.setText("Login");
                olaUsuario.setVisibility(View.INVISIBLE);
            }

            // The label is decided once here and logActionEvent keeps it for the analytics event;
            // the click itself rechecks the login state.
            logAction = userLogged ? "Logout" : "Login";
            itLogout.setText(logAction);
            final String logActionEvent = logAction;

            // The listener is replaced on each call, so only the latest setup is active.
            logContainer.setOnClickListener(v -> {
                LoginUser loginUser1 = App.getLoginUser();

                // Evaluated at click time as (loginUser1 logged) or (user has an email), matching
                // userLogged above but with the login state current at the moment of the tap.
                if (loginUser1 != null && loginUser1.getLogged() || user.getEmail() != null) {
                    // Logout clears the session, refreshes user, clears the app's login user and
                    // its flag, and stores "LOGIN" as "FALSE" before hiding the greeting and
                    // picture.
                    session.logoutUser(this);
                    user = session.getUserDetails();
                    ((MavenFlipApp) getApplicationContext()).clearLoginUser();
                    ((MavenFlipApp) getApplicationContext()).isLogin = false;
                    App.getDatasourceReadonly().setConfig("LOGIN", "FALSE");
                    olaUsuario.setVisibility(View.INVISIBLE);
                    user_pic.setVisibility(View.INVISIBLE);
                    itLogout.setText("Login");
                } else {

                    android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();

                    final String urlLogin = getResources().getString(R.string.loginWebservice);
                    final String urlNewLogin = getResources().getString(R.string.urlNewLogin);
                    // Picks the login dialog: a non-empty urlNewLogin gives LoginDialogSplash;
                    // otherwise a non-empty loginWebservice gives LoginDialogNew; with both empty
                    // it falls back to LoginDialogSplash. Each is tagged with its layout id as a
                    // string, the tag onActivityResult uses to find the splash dialog.
                    if (!urlNewLogin.isEmpty()) {
                        ft.add(LoginDialogSplash.newInstance(true), String.valueOf(R.layout.fragment_login_splash));
                    } else {
                        if (!urlLogin.isEmpty()) {
                            ft.add(new LoginDialogNew(this, ""), String.valueOf(R.layout.fragment_login_new));
                        } else {
                            ft.add(LoginDialogSplash.newInstance(true), String.valueOf(R.layout.fragment_login_splash));
                        }
                    }

                    ft.commit();
                }

                // The event action is the label chosen at setup, lowercased to "login" or
                // "logout".
                if (FirebaseAnalyticsUtil.useFirebaseAnalytics(NewsActivity.this)) {
                    FirebaseAnalyticsUtil.addEntry(NewsActivity.this, "menu config", "", logActionEvent.toLowerCase());
                } else {
                    if (NewsActivity.tracker != null) {
                        NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("menu config")
                                .setAction(logActionEvent.toLowerCase())
                                .setLabel("")
                                .build());
                    }
                }
            });
        }else{
            // With clear access the row is hidden but keeps its space, and the greeting and
            // picture are hidden too.
            logContainer.setVisibility(View.INVISIBLE);
            itLogout.setText("..............");
            olaUsuario.setVisibility(View.INVISIBLE);
            user_pic.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counts above 1 take the plural string; %.0f rounds and drops the decimals, so 3.0 shows "3"
     * before the text. The banner slides to translationY 50, a value in pixels.
     */
    public void showNewsNotification(double newsCount) {
        @StringRes int stringId = newsCount > 1 ? R.string.novas_noticias : R.string.nova_noticia;
        String news = getString(stringId);
        newsNotification.setText(String.format("%.0f", newsCount) + news);
        newsNotification.animate().translationY(50).setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Slides the banner up past its own height plus 50 dp: at density 2 with a 40 px banner, 50 ×
     * 2 + 40 = 140, so translationY becomes -140.
     */
    public void hideNewsNotification() {
        float scale = getResources().getDisplayMetrics().density;
        float f = 50 * scale + newsNotification.getHeight();
        float pxHeight = (float)(Math.ceil(f));
        newsNotification.animate().translationY(-pxHeight).setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Deletes everything under the internal cache directory; deleteDir's result is ignored and an
     * exception is only logged, so a partial deletion passes silently.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            Log.d("cacheException", e.toString());
        }
    }

    /**
     * Depth-first delete that stops at the first failure and returns false, leaving the rest in
     * place; a directory is deleted only after all its children are. Null or missing paths return
     * false, and the directory passed in is itself deleted once emptied.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    private void initializeCache() {
        // Sums the internal and external cache directories; getExternalCacheDir may return null,
        // which getDirSize counts as 0.
        long size = getDirSize(getCacheDir()) + getDirSize(getExternalCacheDir());

        ((TextView) findViewById(R.id.cachesize)).setText(readableFileSize(size));

        // GEO LOCALIZACAO
        final ViewGroup geolocalizacao_container =  findViewById(R.id.geolocalizacao_container);
        // The geolocation switch is refreshed only while its container is visible; refreshTagItems
        // makes it visible when a "minha região" item exists.
        if(geolocalizacao_container.getVisibility() == View.VISIBLE) {
            initializeSwitchGPS(this);
        }
    }

    private void initializeSwitchGPS(final Activity activity){
        final SwitchCompat geo_switch = findViewById(R.id.geo_switch);
        // The listener is removed before setChecked so the programmatic update neither stores a
        // preference nor starts the permission flow.
        geo_switch.setOnCheckedChangeListener(null);
        // Checked state: false while GPSAlreadyCalled is false; otherwise, when
        // permissionHasNeverRequired holds, the current system permission, and else the stored
        // preference from permissionGPSGet.
        geo_switch.setChecked(!GPSUtil.GPSAlreadyCalled(this) ? false: GPSUtil.permissionHasNeverRequired(this)? GPSUtil.hasGPSPermission(this): GPSUtil.permissionGPSGet(this));

        geo_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change is stored first. Turning it on asks for permission only when it is
                // missing; turning it off while "minha região" is the selected category clicks the
                // drawer row with id 0, the home entry, to move the feed away from it.
                GPSUtil.permissionGPSSet(activity, isChecked);
                Log.d("NewsActivity", "GPS Checked Changed =>" + isChecked);
                if(isChecked){
                    if(!GPSUtil.hasGPSPermission(activity)) {
                        requestForSpecificPermission();
                    }
                }else {

                    final DrawerItem item = getSelectedItem();
                    if(item!= null && item.getName().equalsIgnoreCase("minha região")){
                        DrawerItemAdapter adapterTemp = ((DrawerItemAdapter) drawerItemsRecycler.getAdapter());

                        for (int i = 0; i < adapterTemp.getItemCount(); i++) {
                            if (adapterTemp.getItem(i).getId() == 0) {
                                drawerItemsRecycler.findViewHolderForAdapterPosition(i).itemView.performClick();
                                return;
                            }
                        }

                    }
                }
            }
        });
    }


    /**
     * Recursive byte count; a null or unlistable directory counts as 0, and entries that are
     * neither file nor directory are skipped.
     */
    public long getDirSize(File dir) {
        long size = 0;
        if (dir != null && dir.listFiles() != null) {
            for (File file : dir.listFiles()) {
                if (file != null) {
                    if (file.isDirectory()) {
                        size += getDirSize(file);
                    } else if (file.isFile()) {
                        size += file.length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * The unit index is the floor of the base-1024 logarithm: 1536 bytes gives
     * log10(1536)/log10(1024) ≈ 1.06, so index 1, then 1536 / 1024 = 1.5 and "1.5 kB". Zero or
     * negative sizes return "0 Bytes". The pattern keeps at most one decimal and uses the default
     * locale's separators.
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0 Bytes";
        final String[] units = new String[]{"Bytes", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public void callPredictions(CharSequence s) {
        // Sends the trimmed text; responses are not matched to the text that caused them, so the
        // last one to arrive fills the list.
        MavenFlipApp.getService(0, NewsActivity.this).predictionResults(MavenFlipApp.API_KEY, s.toString().trim()).enqueue(new Callback<PredictionResponse>() {
            @Override
            public void onResponse(Response<PredictionResponse> response, Retrofit retrofit) {
                // An answer that comes after the search bar closed is not shown.
                if (response.body() != null && pesquisador.getVisibility() == View.VISIBLE) {
                    // Each response replaces the adapter, and the click handler captures that
                    // adapter, so a click reads the same news list that is on screen.
                    final ArrayList<News> news = response.body().getNews();
                    final PredictionAdapter pAdapter = new PredictionAdapter(NewsActivity.this, news);
                    predictionRecycler.setAdapter(pAdapter);
                    ItemClickSupport.addTo(predictionRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                            News item = null;
                            if (pAdapter.getItemCount() > 0) {
                                item = pAdapter.getNews().get(position);
                            }

                            // Opening depends on canOpenNews. On success the field is cleared,
                            // which through the text watcher also resets the prediction list, and
                            // the search bar closes.
                            if (canOpenNews(item)) {
                                fragment.loadNews(item);
                                etPesquisa.setText("");
                                changeStateSearcher(false);
                            }
                        }
                    });
                    // The list is shown only when the response held at least one article.
                    predictionRecycler.setVisibility(news != null && news.size() > 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failure shows the search error and empties the list.
                Toast.makeText(NewsActivity.this, R.string.search_error, Toast.LENGTH_SHORT).show();
                predictionRecycler.setAdapter(new PredictionAdapter(NewsActivity.this, new ArrayList<News>()));
            }
        });
    }

    /**
     * Decides by TIPO_BLOQUEIO, case-insensitively: "n" opens any article; "t" needs a logged-in
     * session, else the must_login dialog; "e" checks the article's paywall flag, and only an
     * article marked "S" needs a logged-in user of type "ASSINANTE", otherwise must_subscribe is
     * shown. Other values return false with no dialog. Each allowed open logs an "Article" "open"
     * event with the id and toString.
     */
    public boolean canOpenNews(News item) {

        boolean canOpenNews = false;

        if (TIPO_BLOQUEIO.equalsIgnoreCase("n")) {
            Log.d("CLICKNEWS", "caiu em N");
            canOpenNews = true;
            if (FirebaseAnalyticsUtil.useFirebaseAnalytics(this)) {
                FirebaseAnalyticsUtil.addEntry(this, "Article", "ID: " + item.getId() + " - TITLE: " + item.toString(), "open");
            } else {
                if (NewsActivity.tracker != null) {
                    NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Article")
                            .setAction("open")
                            .setLabel("ID: " + item.getId() + " - TITLE: " + item.toString())
                            .build());
                }
            }
        } else if (TIPO_BLOQUEIO.equalsIgnoreCase("t")) {
            Log.d("CLICKNEWS", "caiu em T");
            if (!session.isLoggedIn()) {

                buildDialog(R.string.must_login);

            } else {
                if (FirebaseAnalyticsUtil.useFirebaseAnalytics(this)) {
                    FirebaseAnalyticsUtil.addEntry(this, "Article", "ID: " + item.getId() + " - TITLE: " + item.toString(), "open");
                } else {
                    if (NewsActivity.tracker != null) {
                        NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Article")
                                .setAction("open")
                                .setLabel("ID: " + item.getId() + " - TITLE: " + item.toString())
                                .build());
                    }
                }
                canOpenNews = true;
            }
        } else if (TIPO_BLOQUEIO.equalsIgnoreCase("e")) {
            // An article whose paywall flag is anything but "S", including null, opens without a
            // login.
            if ("S".equalsIgnoreCase(item.getBloqueioPaywall())) {
                if (session.isLoggedIn()) {
                    if (session.getUserDetails().getType().equalsIgnoreCase("ASSINANTE")) {
                        canOpenNews = true;
                        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(this)) {
                            FirebaseAnalyticsUtil.addEntry(this, "Article", "ID: " + item.getId() + " - TITLE: " + item.toString(), "open");
                        } else {
                            if (NewsActivity.tracker != null) {
                                NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Article")
                                        .setAction("open")
                                        .setLabel("ID: " + item.getId() + " - TITLE: " + item.toString())
                                        .build());
                            }
                        }
                    } else {
                        buildDialog(R.string.must_subscribe);
                    }
                } else {

                    buildDialog(R.string.must_subscribe);
                }
            } else {
                canOpenNews = true;
                if (FirebaseAnalyticsUtil.useFirebaseAnalytics(this)) {
                    FirebaseAnalyticsUtil.addEntry(this, "Article", "ID: " + item.getId() + " - TITLE: " + item.toString(), "open");
                } else {
                    if (NewsActivity.tracker != null) {
                        NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Article")
                                .setAction("open")
                                .setLabel("ID: " + item.getId() + " - TITLE: " + item.toString())
                                .build());
                    }
                }
            }
        }
        return canOpenNews;
    }

    /**
     * Only must_login gets a Cancel button plus a Login button that opens LoginDialogSplash; any
     * other message gets a single OK that just dismisses.
     */
    public void buildDialog(int strId) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.atencao);
        builder.setMessage(strId);

        if (strId == R.string.must_login) {
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.add(LoginDialogSplash.newInstance(true), String.valueOf(R.layout.fragment_login_splash));
                    ft.commit();
                }
            };
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.login, okListener);
        } else {
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    public void callSearch(CharSequence s) {
        // The screen is blocked before the request, and both callback paths unblock it.
        pLoader.blockScreen();
        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(this)) {
            FirebaseAnalyticsUtil.addEntry(this, "action menu", "conteúdo: " + s.toString(), "pesquisa");
        } else {
            if (NewsActivity.tracker != null) {
                NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("action menu")
                        .setAction("pesquisa")
                        .setLabel("conteúdo: " + s.toString())
                        .build());
            }
        }
        MavenFlipApp.getService(0, this).searchResults(MavenFlipApp.API_KEY, s.toString()).enqueue(new Callback<Content>() {
            @Override
            public void onResponse(Response<Content> response, Retrofit retrofit) {
                if (response.body() != null) {
                    etPesquisa.setText("");
                    changeStateSearcher(false);
                    // Sorted in place by News's natural order, so the Response handed to the
                    // fragment carries the sorted list.
                    Collections.sort(response.body().getNews());
                    fragment.showSearchResults(response);
                    pLoader.unblockScreen();
                    // The fragment's onPause is called directly, right after the results are
                    // shown.
                    fragment.onPause();
                } else {
                    // A null body goes through onFailure, so the user sees the same error and the
                    // screen is unblocked.
                    onFailure(new Throwable("busca sem resposta"));
                }
            }


            @Override
            public void onFailure(Throwable t) {
                pLoader.unblockScreen();
                Toast.makeText(NewsActivity.this, R.string.search_error, Toast.LENGTH_SHORT).show();
                predictionRecycler.setAdapter(new PredictionAdapter(NewsActivity.this, new ArrayList<News>()));
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result is first forwarded to the splash login dialog when one is attached, found
        // by its layout-id tag, before this activity checks its own request codes.
        if(getFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_login_splash))!=null){
            getFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_login_splash)).onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == INTENT_VOICE_SEARCH && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                // Puts the first recognised phrase in the field and moves the cursor to its end;
                // setText also runs the text watcher, so five or more characters start
                // predictions.
                etPesquisa.setText(results.get(0));
                etPesquisa.setSelection(etPesquisa.getText().length());
            }
        } else if (requestCode == INTENT_YOUTUBE_PLAYER && fragment.getAdapter() == null) {
            fragment.onRefresh();
        } else if (requestCode == INTENT_SELECT_IMAGE && data != null) {
            Uri uri = data.getData();
            // The picked image is shown at once, before the upload starts.
            Glide.with(this)
                    .load(uri)
                    .placeholder(R.drawable.user_placeholder)
                    .centerCrop()
                    .into(user_pic);
            Bitmap bitmap = null;
            // Decodes the full image and closes the stream afterwards; a null bitmap leads to the
            // error toast below.
            try (InputStream in = this.getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                // JPEG at quality 100, then Base64 DEFAULT, which inserts line breaks; it is
                // uploaded with the session token under the name "image.jpg".
                final String finalBase64Str = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                MavenFlipApp.getService(0, this).uploadImage(MavenFlipApp.API_KEY, session.getUserDetails().getToken(), finalBase64Str, "image.jpg").enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Response<Object> response, Retrofit retrofit) {
                        if (response.body() != null) {
                            // The body is a map; if it prints as {url=abc}, the text after "url="
                            // is "abc}", and dropping its last character gives "abc", which
                            // becomes the session user's avatar.
                            if(response.body().toString().contains("url=")){
                                String[] parts = response.body().toString().split("url=");
                                String finalUrlString = parts[1];
                                String avatar = finalUrlString.substring(0, finalUrlString.length() - 1);
                                (session.getUserDetails()).setAvatar(avatar);
                            }else{
                                // Without a url, the server's "message" entry, when present, is
                                // shown as a toast.
                                if(((LinkedTreeMap) response.body()).containsKey("message")) {
                                    Toast.makeText(getApplicationContext(), ((LinkedTreeMap) response.body()).get("message").toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        t.printStackTrace();
                    }
                });
            } else {
                Toast.makeText(this, "Houve um erro ao carregar a imagem. Por favor, tente novamente.", Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the drawer in a fixed order: Favoritos when that string is non-empty, Edição Digital
     * when isv3 holds, Home unless hideHome is set, then only the server items whose appVertical
     * is "S". A new adapter is created each time, preselecting selectedId when above 1 and 1
     * otherwise: selectedId 25 gives 25, selectedId 0 gives 1.
     */
    private void setItemsToAdapter(List<DrawerItem> items) {
        drawerItems = new ArrayList<>();
        if (!TextUtils.isEmpty(getString(R.string.favoritos))) {
            drawerItems.add(new DrawerItem(TAG_FAV, getString(R.string.favoritos)));
        }
        if (isv3()) {
            drawerItems.add(new DrawerItem(TAG_EDICAO, getString(R.string.edicao_digital)));
        }

        boolean isHideHome = getResources().getBoolean(R.bool.hideHome);
        if (!isHideHome) {
            drawerItems.add(new DrawerItem(TAG_HOME, getString(R.string.home)));
        }

        ArrayList<DrawerItem> drawerItemsTemp = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAppVertical() != null && items.get(i).getAppVertical().equals("S")) {
                drawerItemsTemp.add(items.get(i));
            }
        }

        adapter = new DrawerItemAdapter(NewsActivity.this, drawerItems, selectedId > 1 ? selectedId : 1);
        int itemSelectedId = adapter.getItemSelectedId();
        adapter.setItemSelectedId(itemSelectedId);
        adapter.addAll(drawerItemsTemp);
        adapter.notifyDataSetChanged();

        try {
            // Setting the adapter and reselecting run in a try; before setToolbar has assigned
            // drawerItemsRecycler this throws and is printed, and only the adapter field is
            // updated.
            drawerItemsRecycler.setAdapter(adapter);
            if (isFavSelected()) {
                setSelectedById(TAG_FAV);
            } else {
                // The current category is reselected, and in newspaper mode the tags list receives
                // the same id.
                setSelectedById(selectedId);
                if (getApp().isNewspaper()) {
                    fragmentTagsNews.getAdapter().setItemSelectedId(selectedId);
                    fragmentTagsNews.selectedId = selectedId;
                    fragmentTagsNews.getAdapter().notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens (true) or closes (false) the toolbar search. Animations run only when the bar's
     * visibility actually changes, so repeated calls do not replay them. Opening replaces the
     * drawer icon with a back arrow that closes the search; closing hides the keyboard and
     * restores the drawer indicator.
     */
    public void changeStateSearcher(final boolean state) {
        if ((state && pesquisador.getVisibility() == View.GONE)
                || (!state && pesquisador.getVisibility() == View.VISIBLE)) {
            @AnimRes int showAnim = state ? R.anim.slide_in_right : R.anim.slide_out_right;
            @AnimRes int hideAnim = !state ? android.R.anim.fade_in : android.R.anim.fade_out;
            pesquisador.setAnimation(AnimationUtils.loadAnimation(this, showAnim));
            logo.setAnimation(AnimationUtils.loadAnimation(this, hideAnim));
            space.setAnimation(AnimationUtils.loadAnimation(this, hideAnim));
            space2.setAnimation(AnimationUtils.loadAnimation(this, hideAnim));
            pesquisar.setAnimation(AnimationUtils.loadAnimation(this, hideAnim));
        }
        if (state) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeStateSearcher(false);
                }
            });
        } else {
            try {
                InputMethodManager inputManager = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager.isAcceptingText()) {
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            drawerToggle.setToolbarNavigationClickListener(null);
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
        // A new indicator drawable arrives untinted, so the toolbar is recoloured after every
        // switch.
        getSupportActionBar().setHomeAsUpIndicator(state ? R.drawable.ic_back : R.drawable.ic_menu_home);
        colorizeToolbar(toolbar, getResources().getColor(R.color.icons_color));
        // On opening, predictions reappear only when the list already holds results.
        predictionRecycler.setVisibility(state && predictionRecycler.getAdapter().getItemCount() > 0 ? View.VISIBLE : View.GONE);
        pesquisar.setVisibility(state ? View.GONE : View.VISIBLE);
        pesquisador.setVisibility(state ? View.VISIBLE : View.GONE);
        logo.setVisibility(state ? View.GONE : View.VISIBLE);
        space.setVisibility(state ? View.GONE : View.VISIBLE);
        space2.setVisibility(!state ? View.VISIBLE : View.GONE);
        // The dim view is made visible before fading in; on closing it becomes GONE only when the
        // 300 ms fade ends, so the fade can be seen.
        if (state) {
            dim.setVisibility(View.VISIBLE);
        }
        dim.animate().alpha(state ? 1 : 0).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!state) {
                    dim.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The overlay catches taps only while the search is open, and a tap closes the search.
        dim.setClickable(state);
        dim.setOnClickListener(state ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStateSearcher(false);
            }
        } : null);
        if (state) {
            // Opening focuses the field and asks for the soft keyboard.
            etPesquisa.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etPesquisa, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Saves the category, the adapter's selection and the drawer list, cast to Serializable and
     * read back as an ArrayList in onCreate. Radio state is saved only when the app holds a radio
     * list; the expanded state is read from the layout at this moment.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("selectedId", selectedId);
        outState.putInt("itemSelectedId", adapter.getItemSelectedId());
        List<DrawerItem> drawerItemsTemp = ((DrawerItemAdapter) drawerItemsRecycler.getAdapter()).getAll();
        outState.putSerializable("drawerItems", (Serializable) drawerItemsTemp);

        if(getApp().hasRadio()){
            if(((MavenFlipApp) getApplicationContext()).getRadios() != null) {
                radios = ((MavenFlipApp) getApplicationContext()).getRadios();
                outState.putSerializable("radios", radios);
                outState.putBoolean("isPlaying", isplaying);
                outState.putBoolean("isExpanded", radio_layout.isExpanded());
                outState.putBoolean("isLoading", isLoading);
            }
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Installs the toolbar with a tinted home icon. Unless hideMenuBtn is set it creates
     * drawerToggle, unlocks the drawer and wires drawerItemsRecycler with the current adapter and
     * its click handler; this is the only place those two fields are assigned. With hideMenuBtn
     * the drawer is locked closed.
     */
    public void setToolbar(@DrawableRes int icon, boolean showTitle, boolean hideMenuBtn) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(showTitle);
        Drawable drawable = getResources().getDrawable(icon);
        drawable.setColorFilter(getResources().getColor(R.color.icons_color), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if (!hideMenuBtn) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

                @Override
                public void onDrawerOpened(View drawer) {
                    super.onDrawerOpened(drawer);
                    // Opening and closing the drawer both recompute the cache size and the
                    // geolocation switch, so the settings panel shows current values.
                    initializeCache();
                    invalidateOptionsMenu();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    initializeCache();
                    invalidateOptionsMenu();
                }
            };
            drawerLayout.setDrawerListener(drawerToggle);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerItemsRecycler = drawerLayout.findViewById(R.id.news_drawer);
            drawerItemsRecycler.setAdapter(adapter);
            drawerItemsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            final Activity activity = this;
            ItemClickSupport.addTo(drawerItemsRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // The click handler tests in order: "minha região", digital edition,
                    // favourites and home by name, then items without a page URL or of type "W",
                    // and finally link items. The drawer is closed first in every case.
                    final DrawerItem item = adapter.getItem(position);

                    drawerLayout.closeDrawer(Gravity.LEFT);
                    // "minha região" needs both location permissions and an available GPS, else it
                    // asks for permission or shows gps_req and stops. Only in newspaper mode does
                    // it continue: when permissionHasNeverRequired and permissionGPSGet are both
                    // false an alert is shown; otherwise the tags list is synced and
                    // openMinhaRegiao runs.
                    if(item.getName().equalsIgnoreCase("minha região")) {
                        if (!checkGLpermissions()) {
                            requestForSpecificPermission();
                            return;
                        } else {
                            if (!getApp().getGPSsmart().location().state().isGpsAvailable()) {
                                Toast.makeText(getBaseContext(), getString(R.string.gps_req), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if(getApp().isNewspaper()){
                            if (!GPSUtil.permissionHasNeverRequired(activity) && !GPSUtil.permissionGPSGet(activity)) {
                                new AlertDialog.Builder(activity)
                                        .setTitle(R.string.gps_permission)
                                        .setMessage(R.string.gps_manually_disabled)
                                        .setPositiveButton("Ok", null)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                                return;
                            }
                            selectPosition(item.getId());
                            openMinhaRegiao(item);
                        }
                        return;
                    }
                    if (item.getName().equals(NewsActivity.this.getString(R.string.edicao_digital))) {
                        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(activity)) {
                            FirebaseAnalyticsUtil.addEntry(activity, "category button", "", "Edição Digital");
                        } else {
                            if (NewsActivity.tracker != null) {
                                NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("category button")
                                        .setAction("Edição Digital")
                                        .setLabel("")
                                        .build());
                            }
                        }
                        // TAG_EDICAO keeps the current highlight in setSelectedById, since the
                        // edition opens in NewsStandActivity and the feed does not change.
                        setSelectedById(TAG_EDICAO);
                        Intent intent = new Intent(NewsActivity.this, NewsStandActivity.class);
                        startActivity(intent);

                    } else if (item.getName().equals(NewsActivity.this.getString(R.string.favoritos))) {
                        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(activity)) {
                            FirebaseAnalyticsUtil.addEntry(activity, "category button", "User: " + user.getName(), "Favoritos");
                        } else {
                            if (NewsActivity.tracker != null) {
                                NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("category button")
                                        .setAction("Favoritos")
                                        .setLabel("")
                                        .build());
                            }
                        }
                        // The fragment receives the item's id, TAG_FAV for the entry
                        // setItemsToAdapter adds.
                        setSelectedById(TAG_FAV);
                        selectedId = TAG_FAV;
                        fragment.setTag(item.getId());
                        adapter.setItemSelectedId(TAG_FAV);
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else if (item.getName().equals(NewsActivity.this.getString(R.string.home))) {
                        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(activity)) {
                            FirebaseAnalyticsUtil.addEntry(activity, "category button", "User: " + user.getName(), "Home");
                        } else {
                            if (NewsActivity.tracker != null) {
                                NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("category button")
                                        .setAction("Home")
                                        .setLabel("")
                                        .build());
                            }
                        }
                        // Home resets the tags pane to position 0 in whichever tags fragment
                        // exists.
                        if (fragmentTags != null || fragmentTagsNews != null) {
                            if (!getApp().isNewspaper()) {
                                fragmentTags.setTagAsSelected(0);
                            } else {
                                if (getApp().isNewspaper()) {
                                    fragmentTagsNews.setTagAsSelected(0);
                                    fragmentTagsNews.getAdapter().setItemSelectedId(0);
                                    fragmentTagsNews.selectedId = 0;
                                    fragmentTagsNews.getAdapter().notifyDataSetChanged();
                                }
                            }
                        }
                        selectedId = TAG_HOME;
                        setSelectedById(TAG_HOME);
                        fragment.setPagesLoaded(0);
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        fragment.setHome();
                        // onRefresh runs here only when no network is reported.
                        if (!isOnline()) {
                            fragment.onRefresh();
                        }
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else if (item.getPageUrl() == null || item.getPageUrl().equals("") || item.getType().equalsIgnoreCase("W")) {

                        // Reached by items without a page URL or of type "W": type "A" does
                        // nothing beyond the closed drawer, type "W" goes to openProtocolMenu, and
                        // the rest are feed categories loaded by id.
                        if(item.getType().equals("A")){
                            // itens do tipo A não têm ação
                        }else{
                            if(item.getType().equals("W")){
                                if (FirebaseAnalyticsUtil.useFirebaseAnalytics(activity)) {
                                    FirebaseAnalyticsUtil.addEntry(activity, "category button", "menu carregado do serviço", "ID: " + item.getId() + " - NAME: " + item.getName());
                                } else {
                                    if (NewsActivity.tracker != null) {
                                        NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("category button")
                                                .setAction("ID: " + item.getId() + " - NAME: " + item.getName())
                                                .setLabel("menu carregado do serviço")
                                                .build());
                                    }
                                }
                                openProtocolMenu(item);
                                return;
                            }

                            if (getApp().isNewspaper()) {
                                selectPosition(item.getId());
                            }
                            setSelectedById(item.getId());

                            if (FirebaseAnalyticsUtil.useFirebaseAnalytics(activity)) {
                                FirebaseAnalyticsUtil.addEntry(activity, "category button", "menu carregado do serviço", "ID: " + item.getId() + " - NAME: " + item.getName());
                            } else {
                                if (NewsActivity.tracker != null) {
                                    NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("category button")
                                            .setAction("ID: " + item.getId() + " - NAME: " + item.getName())
                                            .setLabel("menu carregado do serviço")
                                            .build());
                                }
                            }
                            // A category change resets the loaded page count before the new tag is
                            // set; selectedId then follows the item.
                            fragment.setPagesLoaded(0);
                            drawerLayout.closeDrawer(Gravity.LEFT);
                            fragment.setTag(item.getId());
                            selectedId = item.getId();

                            if (!isOnline()) {
                                fragment.onRefresh();
                            }
                        }
                    } else {
                        // Link items: the tags pane is synced, an empty transaction named "news"
                        // is pushed on the back stack, the drawer is locked closed and the URL
                        // opens in WebViewActivity; onResume unlocks the drawer again. "news" is
                        // also NewsFragment's tag, so onBackPressed finds NewsFragment as the top
                        // entry and finishes.
                        if (fragmentTags != null || fragmentTagsNews != null) {
                            if (!getApp().isNewspaper()) {
                                fragmentTags.setTagAsSelected(item.getId());
                            } else if (getApp().isNewspaper()) {
                                selectPosition(item.getId());
                            }
                        }

                        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(activity)) {
                            FirebaseAnalyticsUtil.addEntry(activity, "category button", "sites e links (carregado do serviço)", "ID: " + item.getId() + " - NAME: " + item.getName());
                        } else {
                            if (NewsActivity.tracker != null) {
                                NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("category button")
                                        .setAction("ID: " + item.getId() + " - NAME: " + item.getName())
                                        .setLabel("sites e links (carregado do serviço)")
                                        .build());
                            }
                        }

                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                        try {
                            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                    R.anim.slide_in_left, R.anim.slide_out_right);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        fragmentTransaction.addToBackStack("news");

                        fragmentTransaction.commit();

                        final String url = item.getPageUrl();

                        drawerLayout.removeDrawerListener(drawerToggle);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        Intent intent = new Intent(NewsActivity.this, WebViewActivity.class);
                        intent.putExtra("url", url);
                        if (user != null) {
                            intent.putExtra("access-token", user.getToken());
                            intent.putExtra("access-name", user.getName());
                        }
                        startActivity(intent);
                    }
                }
            });
        } else {
            // With the menu button hidden the drawer cannot be opened by swipe.
            drawerLayout.removeDrawerListener(drawerToggle);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Finds the first drawer item whose name matches case-insensitively and selects it everywhere:
     * tags adapter, drawer, feed tag and a page count reset. Nothing happens when no name matches.
     * It uses fragmentTagsNews, so it belongs to newspaper mode.
     */
    public void selectPosition(String tagName) {
        for (int i = 0; drawerItemsRecycler.getAdapter().getItemCount() > i; i++) {
            DrawerItemAdapter tempAdapter = (DrawerItemAdapter) drawerItemsRecycler.getAdapter();
            if (tempAdapter.getItem(i).getName().equalsIgnoreCase(tagName)) {
                int idItem = tempAdapter.getItem(i).getId();
                fragmentTagsNews.getAdapter().setItemSelectedId(idItem);
                fragmentTagsNews.selectedId = idItem;
                fragmentTagsNews.getAdapter().notifyDataSetChanged();
                setSelectedById(idItem);
                fragment.setTag(idItem);
                fragment.setPagesLoaded(0);
                return;
            }
        }
    }


    /**
     * Finds the drawer position of idTag, the last one when ids repeat and 0 when none matches,
     * and gives that position to the tags pane together with the id: id 40 at drawer position 5
     * selects position 5. It uses fragmentTagsNews.
     */
    public void selectPosition(int idTag) {
        DrawerItemAdapter tempAdapter = ((DrawerItemAdapter) drawerItemsRecycler.getAdapter());
        int selectedTagPosition = 0;
        for (int i = 0; tempAdapter.getItemCount() > i; i++) {
            if (tempAdapter.getItem(i).getId() == idTag) {
                selectedTagPosition = i;
            }
        }
        fragmentTagsNews.setTagAsSelected(selectedTagPosition);
        fragmentTagsNews.getAdapter().setItemSelectedId(idTag);
        fragmentTagsNews.selectedId = idTag;
        fragmentTagsNews.getAdapter().notifyDataSetChanged();
    }

    /**
     * True when an active network is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Picks the analytics id: the last "GoogleAnalyticsApp" label when non-empty, else the GA
     * string resource when non-empty, else "fail", which onCreate turns into the default tracker.
     */
    public String getGA() {
        String GOOGLE_ANALYTICS = getString(R.string.GA);
        String GA_TEMP = "";
        List<Labels> allLabels = datasource.getAllLabels();
        for (Labels label : allLabels) {
            if (label.getName().equalsIgnoreCase("GoogleAnalyticsApp")) {
                GA_TEMP = label.getValue();
            }
        }
        if (!GA_TEMP.equalsIgnoreCase("")) {
            GOOGLE_ANALYTICS = GA_TEMP;
            GA_TEMP = GOOGLE_ANALYTICS;
        } else if (GA_TEMP.equalsIgnoreCase("") && !GOOGLE_ANALYTICS.equalsIgnoreCase("")) {
            GA_TEMP = GOOGLE_ANALYTICS;
        } else {
            GA_TEMP = "fail";
        }
        return GA_TEMP;
    }

    // The font size the user saved, as the popup's progress. An empty stored value counts as 0.
    // Any other stored value must parse as an integer or parseInt throws.
    private int storedFontProgress() {
        String stored = datasource.getConfig("font_multiplier");
        return Integer.parseInt(stored.equals("") ? "0" : stored);
    }

    /**
     * Shows the font slider. Each move rescales text at once: progress p gives 1 + p / 10, so 0
     * gives 1 and 5 gives 1.5. The value is stored only when the finger lifts, so dragging
     * previews sizes and only the final position is saved.
     */
    public void openFontSizePopup(View v) {

        // Inflate layout
        LayoutInflater inflater = getLayoutInflater();
        View popupLayout = inflater.inflate(R.layout.popup_font, null);

        final SeekBarCompat seekBar = popupLayout.findViewById(R.id.seek_bar);
        seekBar.setProgress(storedFontProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 0) {
                    MavenFlipApp.setTextSizeMultiplier(1);
                } else {
                    MavenFlipApp.setTextSizeMultiplier(1 + (float) progress / 10);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress at lift-off is stored as text, which storedFontProgress parses back
                // on the next start.
                datasource.setConfig("font_multiplier", String.valueOf(seekBar.getProgress()));
            }
        });

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(popupLayout, RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable is set so that setOutsideTouchable lets a tap outside
        // close the popup.
        final ColorDrawable background = new ColorDrawable();
        background.setColor(getResources().getColor(android.R.color.transparent));
        popup.setBackgroundDrawable(background);
        popup.setOutsideTouchable(true);

        // Displaying the popup centered
        popup.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Maps the requested id: TAG_FAV and TAG_HOME pass through, TAG_EDICAO keeps selectedId, and
     * other ids are used as given; with selectedId 12, TAG_EDICAO selects 12. Any search results
     * on screen are removed so the category feed shows.
     */
    public void setSelectedById(int idTag) {
        int id = idTag == TAG_FAV ? TAG_FAV : idTag == TAG_HOME ? TAG_HOME : idTag == TAG_EDICAO ? selectedId : idTag;
        // A resolved id of 653 is redirected: it opens NewsStandActivity and the highlight falls
        // back to home. TAG_EDICAO's caller opens NewsStandActivity itself.
        if (id == 653 && idTag != TAG_EDICAO) {
            setSelectedById(TAG_EDICAO);
            startActivity(new Intent(NewsActivity.this, NewsStandActivity.class));
            id = TAG_HOME;
        }
        adapter.setItemSelectedId(id);
        if (fragment.hasSearchResults()) {
            fragment.removeSearchResults();
            fragment.cleanAdapter();
        }
        // The tags pane is updated only when fragmentTags exists, and there id 1 is shown as home:
        // 1 becomes 0.
        if (fragmentTags != null) {
            id = id == 1 ? TAG_HOME : id;
            if (!getApp().isNewspaper()) {
                getTagAdapter().setItemSelectedId(id);
                getTagAdapter().notifyDataSetChanged();
            } else {
                getTagAdapterNews().setItemSelectedId(id);
                getTagAdapterNews().notifyDataSetChanged();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes the page count straight to NewsFragment.
     */
    public void setPagesLoaded(int pagesLoaded) {
        fragment.setPagesLoaded(pagesLoaded);
    }

    /**
     * Re-attaches the drawer listener and unlocks the drawer, undoing the lock set when a link
     * opened WebViewActivity, and refreshes the login row in case the login state changed while
     * away.
     */
    @Override
    protected void onResume() {
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        setLogAction();
        super.onResume();
    }

    /**
     * Back closes, in order, the drawer, then the search when its dim is showing. Otherwise the
     * top back-stack entry's fragment is looked up by the entry's name: a WebViewFragment whose
     * goBack returns false pops that entry, while goBack returning true, any other fragment or an
     * empty stack finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (dim.getVisibility() == View.VISIBLE) {
            changeStateSearcher(false);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();

            if (count > 0) {
                Fragment currentFragment = fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());

                if (currentFragment instanceof WebViewFragment) {
                    if (!((WebViewFragment) currentFragment).goBack()) {
                        fm.popBackStackImmediate();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Sets the category without touching the drawer highlight; setSelectedById handles that.
     */
    public void setTag(int tag) {

        selectedId = tag;
        fragment.setTag(tag);
    }

    /**
     * Refetches the menu. The body goes to whichever tags fragment exists, even when null; a
     * non-null body is also stored item by item in the Repository and rebuilds the drawer, while a
     * null one shows sem_categorias. On failure the drawer is rebuilt from the items stored by
     * earlier successful calls.
     */
    public void refreshTagItems() {
        MavenFlipApp.getService(0, NewsActivity.this).menuItems(MavenFlipApp.API_KEY, getResources().getBoolean(R.bool.debug)).enqueue(new Callback<List<DrawerItem>>() {
            @Override
            public void onResponse(Response<List<DrawerItem>> response, Retrofit retrofit) {
                if (fragmentTags != null || fragmentTagsNews != null) {
                    if (!getApp().isNewspaper()) {
                        fragmentTags.refreshTagItems(response.body());
                    } else {
                        fragmentTagsNews.refreshTagItems(response.body());
                    }
                }
                try {
                    if (response.body() != null) {
                        for (DrawerItem item : response.body()) {
                            datasource.createDrawerItem(item);
                        }
                        setItemsToAdapter(response.body());
                    } else {
                        Toast.makeText(NewsActivity.this, R.string.sem_categorias, Toast.LENGTH_SHORT).show();
                    }

                    // Shows the geolocation switch and schedules the GPS auto-click when the tags
                    // list has a "minha região" item. This step relies on fragmentTagsNews;
                    // outside newspaper mode the catch below ends the callback here.
                    DrawerItem item =  fragmentTagsNews.getItemMinhaRegiao();
                    if(item != null) {
                        final ViewGroup geolocalizacao_container = findViewById(R.id.geolocalizacao_container);
                        geolocalizacao_container.setVisibility(View.VISIBLE);
                        verificaTimerGPS(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                setItemsToAdapter(datasource.getAllDrawerItems());
            }
        });
    }

    /**
     * Tints each ImageButton child, such as the navigation icon, with SRC_ATOP by setting the
     * filter on its current drawable.
     */
    public static void colorizeToolbar(Toolbar toolbar, int color) {
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            final View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) {
                ((ImageButton) v).getDrawable().setColorFilter(porterDuffColorFilter);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports the stop to Google Analytics after super.onStop.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerListener call in onCreate.
        PushGCMUtil.unregisterListener(this);
    }

    /**
     * Consumes the URL a push left on the app object: the field is cleared before the activity
     * starts, so the page opens once even if this runs again. The user's token and name go along
     * when a user exists.
     */
    @Override
    public void tratarOpenPush() {
        MavenFlipApp myapp = (MavenFlipApp) getApplicationContext();
        //push
        if (!myapp.openUrlFromPush.isEmpty()) {
            String openUrl = myapp.openUrlFromPush;
            myapp.openUrlFromPush = "";
            Log.d("maven", "NewsActivity - openUrl " + openUrl + " - USER " + user);
            Intent intent = new Intent(NewsActivity.this, WebViewActivity.class);
            intent.putExtra("url", openUrl);
            if (user != null) {
                Log.d("maven", "NewsActivity - access_token presente");
                intent.putExtra("access-token", user.getToken());
                intent.putExtra("access-name", user.getName());
            }

            startActivity(intent);
        }
    }

    /**
     * Draws a line under each radio row; the thickness is converted from dp, so 1.5 dp at density
     * 2 becomes 3 px.
     */
    public class SeparatorDecoration extends RecyclerView.ItemDecoration {

        private final Paint mPaint;

        public SeparatorDecoration(Context context, @ColorInt int color, float width) {
            mPaint = new Paint();
            mPaint.setColor(color);
            final float thickness = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics());
            mPaint.setStrokeWidth(thickness);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Bottom padding for items inside the adapter range
            final int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            // Reserves the stroke width below each item in the adapter range; other views get no
            // offset.
            if (itemPosition < state.getItemCount()) {
                outRect.set(0, 0, 0, (int) mPaint.getStrokeWidth());
            } else {
                outRect.setEmpty();
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The line is drawn half a stroke below the view's bottom, centring it in the reserved
            // gap: with a 3 px stroke the offset is (int) 1.5 = 1.
            final int offset = (int) (mPaint.getStrokeWidth() / 2);
            final int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                final View view = parent.getChildAt(i);
                final int position = ((RecyclerView.LayoutParams) view.getLayoutParams())
                        .getViewAdapterPosition();
                if (position < state.getItemCount()) {
                    c.drawLine(view.getLeft(), view.getBottom() + offset, view.getRight(),
                            view.getBottom() + offset, mPaint);
                }
            }
        }
    }
    //RADIO AQUI

    public void showloader() {
        // Swaps the play icon for the progress spinner and records isLoading so it survives
        // recreation; stoploader reverses both.
        isLoading = true;
        icon_play.setVisibility(View.GONE);
        progress_radio.setVisibility(View.VISIBLE);
    }

    public void stoploader() {
        isLoading = false;
        icon_play.setVisibility(View.VISIBLE);
        progress_radio.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the radio panel and shows it in the stopped state with the play icon.
     */
    public void stoploaderfail() {
        populateRadio();
        isplaying = false;
        icon_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
        radio_layout.setVisibility(View.VISIBLE);
        icon_play.setVisibility(View.VISIBLE);
        progress_radio.setVisibility(View.GONE);
    }

    public void arrowtoggle() {
        // The arrow reflects the layout's current state: expanded shows arrow_down, collapsed
        // arrow_up.
        final int arrow = radio_layout.isExpanded() ? R.drawable.arrow_down : R.drawable.arrow_up;
        arrow_toggle.setImageDrawable(getResources().getDrawable(arrow));
    }

    // The radio marked selected in the list (selectedId is the drawer's id, not a radio position).
    private Radio selectedRadio() {
        // The first radio whose flag is set wins; with none set, radio 0 is used.
        for (int i = 0; i < radioAdapter.getItemCount(); i++) {
            if (radioAdapter.getItem(i).isSelected()) return radioAdapter.getItem(i);
        }
        return radioAdapter.getItem(0);
    }

    /**
     * Fetches the radio list and stores it locally and on the app, where onSaveInstanceState reads
     * it. The adapter is built only when none exists: the first radio is selected, labelled
     * "selected <name>" when there are several, and given to the player; three radios or fewer let
     * the list wrap its content. A null body goes through onFailure, which hides the radio
     * toolbar.
     */
    public void retrieveRadios() {
        final Activity activity = this;
        MavenFlipApp.getService(0, NewsActivity.this).getRadios(MavenFlipApp.API_KEY).enqueue(new Callback<ArrayList<Radio>>() {
            @Override
            public void onResponse(Response<ArrayList<Radio>> response, Retrofit retrofit) {
                if (response.body() != null) {
                    radios = response.body();

                    getApp().setRadios(radios);

                    if (radioAdapter == null) {
                        radioAdapter = new RadioAdapter(NewsActivity.this, radios);
                        if(radios.size()>0) {
                            radioAdapter.getItem(0).setSelected(true);
                            String radio_selected = radios.size() > 1 ? getResources().getString(R.string.selected) + " " + radioAdapter.getItem(0).getName() : radioAdapter.getItem(0).getName();
                            tv_radio.setText(radio_selected);
                            getApp().setPlayerUrl(0);

                            if(radios.size()<=3){
                                ViewGroup.LayoutParams params = radio_layout.getLayoutParams();
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                radio_layout.setLayoutParams(params);
                            }
                        }
                        radioAdapter.setClickListener(new RadioAdapter.ItemClickListener() {

                            @Override
                            public void onItemClick(View view, int position) {
                                //Ao trocar de rádio, pausa o player atual
                                stoploader();
                                // Choosing a different radio pauses playback and resets the icon;
                                // tapping the already selected radio leaves playback alone.
                                if(!radioAdapter.getItem(position).isSelected()){
                                    isplaying = false;
                                    icon_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                                    getApp().pause();
                                }

                                // Single selection: all flags are cleared, then only the tapped
                                // radio is marked.
                                for(int i=0;i<radioAdapter.getItemCount();i++){
                                    radioAdapter.getItem(i).setSelected(false);
                                }
                                radioAdapter.getItem(position).setSelected(true);

                                radioAdapter.notifyDataSetChanged();

                                String radio_selected = radios.size() > 1 ? getResources().getString(R.string.selected) + " " + radioAdapter.getItem(position).getName() : radioAdapter.getItem(position).getName();
                                tv_radio.setText(radio_selected);

                                //Faz o log do app
                                if (FirebaseAnalyticsUtil.useFirebaseAnalytics(activity)) {
                                    FirebaseAnalyticsUtil.addEntry(activity, "radio_selected", "", "selected " + radioAdapter.getItem(position).getName());
                                } else {
                                    if (NewsActivity.tracker != null) {
                                        NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("radio_selected")
                                                .setAction("selected " + radioAdapter.getItem(position).getName())
                                                .setLabel("")
                                                .build());
                                    }
                                }
                                // The player gets the new radio's index, then the arrow click
                                // collapses the list through the arrow's own listener.
                                getApp().setPlayerUrl(position);
                                arrow_toggle.performClick();
                            }
                        });
                    }
                    recyclerRadio.setAdapter(radioAdapter);

                    icon_play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String pausep = "pause ";
                            if (FirebaseAnalyticsUtil.useFirebaseAnalytics(activity)) {
                                // The event is logged with the state before the flip: "play" when
                                // it was stopped, "pause " when it was playing.
                                FirebaseAnalyticsUtil.addEntry(activity, "radio", selectedRadio().getName(), !isplaying ? "play" : pausep);
                            } else {
                                if (NewsActivity.tracker != null) {
                                    NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("radio")
                                            .setAction(!isplaying ? "play" : pausep)
                                            .setLabel(selectedRadio().getName())
                                            .build());
                                }
                            }
                            // Flips the state, swaps the icon, shows the loader when starting and
                            // asks the app to toggle playback; any exception is printed.
                            isplaying = !isplaying;
                            try {
                                icon_play.setImageDrawable(getResources().getDrawable(isplaying ? R.drawable.bt_sound_pause : R.drawable.ic_play_dark));
                                if (isplaying) {
                                    showloader();
                                }
                                getApp().playPause();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    //Exibe a toolbar do radio no menu lateral
                    if (radios != null && !radios.isEmpty()) {
                        // The radio toolbar appears once a non-empty list has arrived.
                        radiotoggle.setVisibility(View.VISIBLE);
                    } else {
                        radiotoggle.setVisibility(View.GONE);
                    }
                }else{
                    onFailure(new Throwable("sem rádios"));
                }
            }
            @Override
            public void onFailure(Throwable t) {
                radiotoggle.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds the panel from restored state without a request: expansion, arrow, loader and play
     * icon come from the saved flags, and the label from the radio whose saved flag is set. Its
     * listeners match retrieveRadios' except the selection event, logged here with category
     * "radio" and action "radio_selected".
     */
    public void populateRadio() {
        final Activity activity = this;
        radio_layout.setExpanded(isExpanded);
        arrowtoggle();
        if(radioAdapter ==null) {
            radioAdapter = new RadioAdapter(NewsActivity.this, radios);
        }
        if (isLoading) showloader(); else stoploader();

        for(int i=0;i<radioAdapter.getItemCount();i++){
            radioAdapter.getItem(i).setSelected(radioAdapter.getItem(i).isSelected());
            if(radioAdapter.getItem(i).isSelected()) {
                String radio_selected =  radios.size() > 1 ? getResources().getString(R.string.selected) + " " + radioAdapter.getItem(i).getName() : radioAdapter.getItem(i).getName();
                tv_radio.setText(radio_selected);
                // Same wrap-content rule as retrieveRadios: three radios or fewer let the list
                // size to its content.
                if(radios.size()<=3){
                    ViewGroup.LayoutParams params = radio_layout.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    radio_layout.setLayoutParams(params);
                }
            }
        }

        radioAdapter.setClickListener(new RadioAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                //Ao trocar de rádio, pausa o player atual
                stoploader();
                if(!radioAdapter.getItem(position).isSelected()){
                    isplaying = false;
                    icon_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_dark));
                    getApp().pause();
                }

                for(int i=0;i<radioAdapter.getItemCount();i++){
                    radioAdapter.getItem(i).setSelected(false);
                }
                radioAdapter.getItem(position).setSelected(true);

                radioAdapter.notifyDataSetChanged();

                String radio_selected = radios.size() > 1 ? getResources().getString(R.string.selected) + " " + radioAdapter.getItem(position).getName() : radioAdapter.getItem(position).getName();
                tv_radio.setText(radio_selected);

                //Faz o log do app
                if (FirebaseAnalyticsUtil.useFirebaseAnalytics(activity)) {
                    FirebaseAnalyticsUtil.addEntry(activity, "radio", radioAdapter.getItem(position).getName(), "radio_selected");
                } else {
                    if (NewsActivity.tracker != null) {
                        NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("radio")
                                .setAction("radio_selected")
                                .setLabel(radioAdapter.getItem(position).getName())
                                .build());
                    }
                }
                getApp().setPlayerUrl(position);
                arrow_toggle.performClick();
            }
        });
        recyclerRadio.setAdapter(radioAdapter);


        // The play icon follows the restored isplaying flag.
        icon_play.setImageDrawable(getResources().getDrawable(isplaying ? R.drawable.bt_sound_pause : R.drawable.ic_play_dark));

        icon_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final String pausep = "pause ";
                    if (FirebaseAnalyticsUtil.useFirebaseAnalytics(activity)) {
                        FirebaseAnalyticsUtil.addEntry(activity, "radio", selectedRadio().getName(), !isplaying ? "play" : pausep);
                    } else {
                        if (NewsActivity.tracker != null) {
                            NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("radio")
                                    .setAction(!isplaying ? "play" : pausep)
                                    .setLabel(selectedRadio().getName())
                                    .build());
                        }
                    }
                    isplaying = !isplaying;
                    icon_play.setImageDrawable(getResources().getDrawable(isplaying ? R.drawable.bt_sound_pause : R.drawable.ic_play_dark));
                    if (isplaying) {
                        showloader();
                    }
                    getApp().playPause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //AQUI MINHA REGIAO

    public void openMinhaRegiao(DrawerItem item) {
        // Copies the provider's last location into the app; a missing location throws inside the
        // try and the previous coordinates stay. A missing GPS or a null or zero latitude or
        // longitude shows gps_req, so a latitude of exactly 0 counts as no fix. Otherwise, with
        // permissions still granted, the feed switches to the region: selection, page count reset,
        // setMinhaRegiao, a refresh when offline, and the drawer closes.
        try {
            Location loc = getApp().getGPSsmart().location().getLastLocation();
            getApp().setLatitude(loc.getLatitude());
            getApp().setLongitude(loc.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(this)) {
            FirebaseAnalyticsUtil.addEntry(this, "category button", "menu carregado do serviço", "ID: " + item.getId() + " - NAME: " + item.getName());
        } else {
            if (NewsActivity.tracker != null) {
                NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("category button")
                        .setAction("ID: " + item.getId() + " - NAME: " + item.getName())
                        .setLabel("menu carregado do serviço")
                        .build());
            }
        }

        if (!getApp().hasGps()
                || (getApp().getLatitude() == null) || (getApp().getLongitude() == null)
                || (getApp().getLatitude() == 0) || (getApp().getLongitude() == 0)
                ) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.gps_req), Toast.LENGTH_LONG).show();
        } else {

            if (FirebaseAnalyticsUtil.useFirebaseAnalytics(this)) {
                FirebaseAnalyticsUtil.addEntry(this, "category button", "", "Minha Região");
            } else {
                if (NewsActivity.tracker != null) {
                    NewsActivity.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("category button")
                            .setAction("Minha Região")
                            .setLabel("")
                            .build());
                }
            }

            if(getApp().hasGps() && checkGLpermissions()) {
                if (fragmentTags != null || fragmentTagsNews != null) {
                    if (!getApp().isNewspaper()) {
                        fragmentTags.setTagAsSelected(item.getId());
                    }
                }
                setSelectedById(item.getId());
                selectedId = item.getId();
                fragment.setPagesLoaded(0);
                fragment.setMinhaRegiao();
                if(!isOnline()){
                    fragment.onRefresh();
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        }
    }

    /**
     * Explains the location request, using the app name from the com.onesignal string resources.
     * The button either just dismisses or opens app settings, as showRequest decides. Every
     * dismissal, through the button or otherwise, then asks for fine and coarse location with
     * request code 1.
     */
    public void requestForSpecificPermission() {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(NewsActivity.this).create();
        alertDialog.setIcon(getBaseContext().getResources().getDrawable(R.drawable.ic_launcher));
        alertDialog.setTitle(getString(R.string.gps_hi));
        alertDialog.setMessage(String.format(getString(R.string.gps_why),getString(com.onesignal.R.string.app_name)));
        final Boolean b = showRequest();
        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, getString(b ? R.string.gps_ok : R.string.gps_permission),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(b){
                            dialog.dismiss();
                        }else{
                            openPermissions();
                        }
                    }
                });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ActivityCompat.requestPermissions(NewsActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },1);
            }
        });
        alertDialog.show();
    }

    /**
     * True on the first call in this activity instance; afterwards true only when the platform
     * says a rationale should be shown for either permission. False sends the neutral button to
     * app settings.
     */
    public boolean showRequest() {
        if(first ==0){
            first =1;
            return true;
        }else{
            return ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * Opens this app's details page in system settings, where permissions can be granted by hand.
     */
    public void openPermissions() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
    /**
     * Both fine and coarse location must be granted for true.
     */
    public boolean checkGLpermissions(){
        int fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        return coarse == PackageManager.PERMISSION_GRANTED && fine == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // HandsUtil's request code goes to HandsUtil; any other code, including 1 from
        // requestForSpecificPermission, takes the default branch.
        switch (requestCode) {
            case HandsUtil.REQUEST_CODE:
                HandsUtil.onRequestPermissionResult(this, permissions, grantResults);
                break;
            default:
                // On a grant the "minha região" feed is opened and highlighted in the news tag
                // list. This path relies on fragmentTagsNews, which exists only in newspaper mode;
                // outside it, as with a tap, nothing further happens.
                if(GPSUtil.onRequestPermissionResult(this, permissions, grantResults) && fragmentTagsNews != null) {
                    DrawerItem itemMinhaRegiao = fragmentTagsNews.getItemMinhaRegiao();
                    openMinhaRegiao(itemMinhaRegiao);
                    fragmentTagsNews.getAdapter().setItemSelectedId(itemMinhaRegiao.getId());
                    fragmentTagsNews.getAdapter().notifyDataSetChanged();
                }else{
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
        }
    }

    /**
     * Returns the model alone when it already starts with the manufacturer, case-insensitively:
     * "maker" with "Maker Z5" gives "Maker Z5", while "maker" with "Z5" gives "Maker Z5" too.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases only the first character; null or empty input returns "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private void openProtocolMenu(DrawerItem item){

        if(item.getPageUrl().contains("whatsapp://")){
            //Abrindo link do WhatsApp
            openWhatsApp(item.getPageUrl().split("://")[1]);
        }else if(item.getPageUrl().contains("email://")){
            //Abrindo email
            openEmail(item.getPageUrl().split("://")[1]);
        }else{
            //Abrir URL
            openUrlMenu(item.getPageUrl());
        }
    }

    /**
     * Builds a WhatsApp send link with the number as its phone parameter, limited to the
     * com.whatsapp package; when no activity resolves, nothing happens and no message is shown.
     */
    private void openWhatsApp(String celular) {

        final PackageManager packageManager = getPackageManager();
        final Intent i = new Intent(Intent.ACTION_VIEW);

        try {
            String url = "https://api.whatsapp.com/send?" + "phone=" + celular;
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a mail app addressed to the given text; without one the failure is only logged.
     */
    private void openEmail(String email){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + email));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("EMAIL", "email intent failed", e);
        }
    }

    /**
     * Same steps as the drawer's link branch: an empty back-stack entry named "news", the drawer
     * locked closed until onResume, and the URL opened in WebViewActivity with the user's token
     * and name when a user exists.
     */
    private void openUrlMenu(String url){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        try {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);
        } catch (Exception e) {
            e.printStackTrace();
        }

        fragmentTransaction.addToBackStack("news");

        fragmentTransaction.commit();

        drawerLayout.removeDrawerListener(drawerToggle);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        Intent intent = new Intent(NewsActivity.this, WebViewActivity.class);
        intent.putExtra("url", url);
        if (user != null) {
            intent.putExtra("access-token", user.getToken());
            intent.putExtra("access-name", user.getName());
        }
        startActivity(intent);
    }
}
