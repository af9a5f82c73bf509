/*
 * Shows news articles in a RecyclerView grid, fetches them page by page through the Retrofit
 * service, and stores each received article in the local Repository so it can be shown again
 * offline. The fragment is itself the Callback for every paged request (onRefresh, setTag,
 * setHome, setMinhaRegiao and the scroll listener), so onResponse builds a new adapter for a first
 * page and appends later pages, while onFailure falls back to inflateOffline. When the
 * homeNewsCustom resource is on and the selected id is 0, openHomeNewsCustom instead builds a
 * fixed list of sections that callService fetches one after another through the shared order and
 * orderBanner counters. A scheduled runnable polls for newer articles and asks the activity to
 * offer them, and addRecentNews inserts them. Clicks pass through canOpenNews, which applies
 * TIPO_BLOQUEIO and may hold the article in newsTologin until the login-done broadcast reopens it.
 */
package com.maven.noticias.fragment;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.model.User;
import com.maven.mavenflip.util.BillingUtil;
import com.maven.mavenflip.util.FirebaseAnalyticsUtil;
import com.maven.mavenflip.util.KissmetricsUtil;
import com.maven.mavenflip.util.LiveDataUtils;
import com.maven.mavenflip.util.SessionManager;
import com.maven.mavenflip.view.dialog.LoginDialogSplash;
import com.maven.mavenflip.view.fragment.UtilFragment;
import com.maven.mavenflip.viewmodel.SecurityViewModel;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.WebViewActivity;
import com.maven.noticias.adapter.NewsAdapter;
import com.maven.noticias.model.Content;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.model.Labels;
import com.maven.noticias.model.News;
import com.maven.noticias.util.AnalyticsApplication;
import com.maven.noticias.util.ItemClickSupport;
import com.maven.noticias.util.ProgressLoader;
import com.maven.noticias.util.ScalableTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Every paged request enqueues this fragment as its callback, so all those responses land in the
 * same onResponse and share pagesLoaded, maxpages, loading and adapter.
 */
public class NewsFragment extends UtilFragment implements retrofit.Callback<Content>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static and set only in onCreate when Firebase analytics is off, so it stays null in the
     * Firebase case; every use checks for null first.
     */
    public static Tracker tracker;
    /**
     * Static, so it is shared by all instances; onPause and setTag(-2) shut it down and set it to
     * null, and onResume and showViewResults only schedule when they find it in the expected
     * state.
     */
    private static ScheduledExecutorService scheduler;
    private RecyclerView.OnScrollListener scrollListener;
    public SessionManager session;
    /**
     * Retry counter for failed token checks in the old login path: a failure retries while count
     * is at most 2, so after the first call fails there are at most three retries (count 0, 1 and
     * 2), and count then stops at 4.
     */
    public int count;
    /**
     * Blocking mode read in onCreate from the "tipobloqueio" label, "n" when no such label exists;
     * canOpenNews knows "n", "t" and "e" (case-insensitive) and opens nothing for any other value.
     */
    public String TIPO_BLOQUEIO;
    /**
     * Total page count from the last paged response; the scroll listener stops asking for pages
     * once pagesLoaded reaches it.
     */
    int maxpages;
    private RecyclerView recycler;
    private NewsAdapter adapter;
    private RelativeLayout noResults;
    private ProgressLoader pLoader;
    private boolean serviceError;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GridLayoutManager glm;
    private Repository datasource;
    private ImageView noImg;
    private ScalableTextView noText;
    /**
     * Newest stored timestamp taken in onCreate and passed to callService(Integer);
     * openHomeNewsCustom sets it to 0 before fetching its sections.
     */
    private Long lastBdTimeStamp;
    /**
     * Index of the listOrder entry being processed, -1 before the first one; callService
     * pre-increments it and the section callback also treats -1 as a reset run.
     */
    private Integer order;
    /**
     * Index of the last banner taken from listBanner, -1 before the first one.
     */
    private Integer orderBanner;
    /**
     * Ordered section list of the custom home, replaced on every openHomeNewsCustom call; the
     * reference itself is compared to drop responses of an earlier run.
     */
    private ServiceData[] listOrder;
    /**
     * Banner articles fetched with tag 1 by openHomeNewsCustom, consumed in order by the BANNER
     * entries of listOrder.
     */
    private List<News> listBanner;
    /**
     * True while a page requested by the scroll listener is on its way, which keeps the listener
     * from enqueuing the same page again; onResponse uses it to know that a page should be
     * counted, and every response or failure clears it.
     */
    private boolean loading = false;
    /**
     * Static polling task created in onCreate; it reads the activity through getContext, so it
     * works only while the fragment is attached to a NewsActivity.
     */
    private static Runnable runnable;
    /**
     * Number of pages shown for the current list; the next request always asks for pagesLoaded +
     * 1.
     */
    int pagesLoaded;
    /**
     * Grid measurements refreshed on each downward scroll and compared to find when the last item
     * is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Grid span count chosen in onCreate from screen size and orientation; the span lookups return
     * it for search results so those take a full row.
     */
    private static int countItemGrid;
    private SearchView searchView;
    /**
     * When false, onRefresh resets its state but sends no request; newInstance(boolean) is the
     * only place that changes it.
     */
    private boolean firstLoad = true;
    /**
     * Article that triggered a login prompt; receiverLogin opens it once a login-done broadcast
     * arrives with a logged-in session.
     */
    private News newsTologin = null;
    /**
     * Newer articles found by the polling task, waiting for addRecentNews, which inserts them and
     * clears this field.
     */
    private Content recentNewsContent;
    /**
     * Null until the billing query answers; canOpenNews only treats Boolean.TRUE as an active
     * subscription, so null acts like no subscription.
     */
    private Boolean hasActiveSubscription;

    public NewsAdapter getAdapter() {
        return adapter;
    }

    public static int getCountItemGrid() {
        return countItemGrid;
    }

    public void setPagesLoaded(int pagesLoaded) {
        this.pagesLoaded = pagesLoaded;
    }

    /**
     * Leaves firstLoad at its default true, so onRefresh will fetch the first page.
     */
    public static NewsFragment newInstance() {
        Bundle arguments = new Bundle();
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Passing false makes onRefresh skip its fetch, leaving the first load to a later call such as
     * setTag or setHome.
     */
    public static NewsFragment newInstance(boolean firstLoad) {
        Bundle arguments = new Bundle();
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(arguments);
        fragment.firstLoad = firstLoad;
        return fragment;
    }

    //BroadCast
    private BroadcastReceiver receiverLogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only between onStart and onStop, so a login finished while the fragment
            // is stopped is not seen here.
            Log.d("CLICKNEWS", "loggedin" + session.isLoggedIn());
            if (session.isLoggedIn() && newsTologin != null) {
                // Opens the article directly through loadNews, without going through the blocking
                // checks of canOpenNews again.
                loadNews(newsTologin);
            }
        }
    };

    private boolean isRunning;

    /**
     * The datasource must be fetched first because getLastTimestamp and the label lookup below
     * read from it; the session, blocking mode, span count and polling task are all prepared here
     * before onCreateView uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        datasource = ((MavenFlipApp) getActivity().getApplicationContext()).getDatasourceWrite();
        count = 0;
        lastBdTimeStamp = getLastTimestamp();

        //Google Analytics
        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(getContext())) {
            FirebaseAnalyticsUtil.addScreen(getActivity(), "newsFragment");
        } else {
            AnalyticsApplication application = new AnalyticsApplication();
            tracker = application.getDefaultTracker();
            if (tracker != null) {
                // The screen name is cleared again after the hit is sent, so later hits from this
                // tracker do not carry "newsFragment".
                tracker.setScreenName("newsFragment");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                tracker.setScreenName("");
            }
        }

        session = new SessionManager(getContext());
        User user = session.getUserDetails();
        // The null check comes before equalsIgnoreCase, and the token is only checked when online
        // and not a "social" token, so offline or social sessions keep their stored state without
        // a server round trip.
        if (user.getToken() != null && isOnline() && !user.getToken().equalsIgnoreCase("") && !user.getToken().contains("social")) {
            autenticateToken(user.getToken());
        }

        BillingUtil billingUtil = new BillingUtil(getActivity());
        // The billing answer arrives asynchronously, so an article clicked before it comes in sees
        // hasActiveSubscription still null.
        billingUtil.hasSubscriptions(new BillingUtil.OnQueryPurchaseListener() {
            @Override
            public void getPurchaseProducts(List<? extends Purchase> purchases) {
                // NÃO IRA USAR NESSE LISTENER
            }

            @Override
            public void hasSubscription(boolean hasSubscription) {
                hasActiveSubscription = hasSubscription;
            }
        });

        serviceError = false;
        TIPO_BLOQUEIO = "n";

        List<Labels> labels = datasource.getAllLabels();
        // Name comparison is case-insensitive and the loop does not stop at the first match, so
        // when several labels match the last one wins.
        for (Labels label : labels) {
            if (label.getName().equalsIgnoreCase("tipobloqueio")) {
                Log.d("CLICKNEWS", "tipobloqueio setando tipo: " + label.toString());
                TIPO_BLOQUEIO = label.getValue();
            }
        }

        // The instance is retained across configuration changes, so its fields, including the
        // adapter and counters, survive a rotation.
        setRetainInstance(true);
        int orientation = this.getResources().getConfiguration().orientation;

        // Example: a phone (isLarge false) in portrait gets 2 columns and in landscape 3; a large
        // screen gets 3 in portrait and 4 in landscape.
        if (!getResources().getBoolean(R.bool.isLarge)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                countItemGrid = 3;
            } else {
                countItemGrid = 2;
            }
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                countItemGrid = 4;
            } else {
                countItemGrid = 3;
            }
        }

        // Only created here; the runnable is first scheduled by showViewResults, because onResume
        // schedules only after onPause has set the scheduler back to null.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        runnable = new Runnable() {
            public void run() {
                if (getResources().getBoolean(R.bool.homeNewsCustom)) {
                    final NewsActivity newsActivity = (NewsActivity) getContext();
                    int selectedID = newsActivity.getSelectedId();
                }
                // Asks for the articles newer than the newest stored one; the banner offers them.
                final NewsActivity activity = (NewsActivity) getContext();
                // The timestamp is read again on every run, so each poll asks relative to the
                // newest article stored so far.
                MavenFlipApp.getService(0, activity).newArticles(MavenFlipApp.API_KEY, getLastTimestamp(), activity.getSelectedId(), getResources().getBoolean(R.bool.debug)).enqueue(new Callback<Content>() {
                    @Override
                    public void onResponse(Response<Content> response, Retrofit retrofit) {
                        if (response.body() != null && response.body().getTotalElements() > 0) {
                            recentNewsContent = response.body();
                            // Storing the returned articles lets them count toward
                            // getLastTimestamp on the next poll, and the activity is told how many
                            // arrived so it can offer them.
                            for (News news : recentNewsContent.getNews()) datasource.createNews(news);
                            activity.showNewsNotification(recentNewsContent.getNews().size());
                        }
                    }

                    // A failed poll is ignored; the next scheduled run simply asks again.
                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
            }
        };
        // The custom home starts loading from onCreate when it is enabled and nothing other than
        // the home (id 0) is selected.
        if (getResources().getBoolean(R.bool.homeNewsCustom) && ((NewsActivity) getContext()).getSelectedId() == 0) {
            openHomeNewsCustom();
        }
    }

    /**
     * The "master" and "newspaper" skins share the newspaper layout and every other skin uses the
     * standard one; the method then wires the views, grid, offline fallback, paging listener and
     * click handling, and ends by calling onRefresh for the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = null;
        String skin = getSkin();
        switch (skin) {
            case "master":
            case "newspaper":
                v = inflater.inflate(R.layout.fragment_newspaper, null);
                break;
            default:
                v = inflater.inflate(R.layout.fragment_news, null);
                break;
        }

        ((NewsActivity) getActivity()).setToolbar(R.drawable.ic_drawer, false, false);

        recycler = v.findViewById(R.id.recycler_news);

        MavenFlipApp application = (MavenFlipApp) getActivity().getApplicationContext();
        application.hasRadio();

        noImg = v.findViewById(R.id.imageview);
        noText = v.findViewById(R.id.textview);

        // Registers the empty-state text with the application, which keeps a collection of
        // scalable text views.
        MavenFlipApp.addTV(noText);

        swipeRefreshLayout = v.findViewById(R.id.swipe_news);
        swipeRefreshLayout.setOnRefreshListener(this);

        noResults = v.findViewById(R.id.rl_no_results);
        pLoader = new ProgressLoader(getActivity());
        setHasOptionsMenu(true);

        // Built once with the span count from onCreate; later code only swaps its span lookup,
        // never the span count.
        glm = new GridLayoutManager(getContext(), countItemGrid, RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(glm);

        // Offline, the cached news is shown at once; onRefresh, called below, checks connectivity
        // again and does the same.
        if (!isOnline() || serviceError) {
            inflateOffline();
        }

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging is off on the custom home (homeNewsCustom with selected id 0), which
                // builds its own list, and only downward scrolls (dy > 0) are measured.
                if ((!getResources().getBoolean(R.bool.homeNewsCustom) || ((NewsActivity) getContext()).getSelectedId() != 0) && dy > 0) {
                    visibleItemCount = glm.getChildCount();
                    totalItemCount = glm.getItemCount();
                    pastVisiblesItems = glm.findFirstVisibleItemPosition();

                    if (!loading && pagesLoaded < maxpages) {
                        // Example: 6 visible items starting at position 14 in a list of 20 gives
                        // 20 >= 20, so page pagesLoaded + 1 is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;
                            NewsActivity act = (NewsActivity) getActivity();
                            try {
                                // The tag id comes from the activity's tag adapter; if reading it
                                // throws, the activity's selected id is used instead.
                                MavenFlipApp.getService(0, getContext()).taggedArticles(MavenFlipApp.API_KEY, (pagesLoaded + 1), act.getTagAdapter().getItemSelectedId(), getResources().getBoolean(R.bool.debug)).enqueue(NewsFragment.this);
                            } catch (Exception e) {
                                MavenFlipApp.getService(0, getContext()).taggedArticles(MavenFlipApp.API_KEY, (pagesLoaded + 1), act.getSelectedId(), getResources().getBoolean(R.bool.debug)).enqueue(NewsFragment.this);
                            }
                            // The loader stays up until onResponse or onFailure unblocks it.
                            pLoader.blockScreen();
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        ItemClickSupport.addTo(recycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The adapter is read from the RecyclerView at click time, so clicks still match
                // the list after the adapter has been replaced.
                final News news = ((NewsAdapter) recycler.getAdapter()).getArrNews().get(position);

                canOpenNews(news);
            }
        });
        onRefresh();
        return v;
    }

    /**
     * Wraps one newArticles request for the given tag into a new LiveData that receives the
     * Content once, or null when the body is missing, holds no elements, or the call fails;
     * postValue can be used from any thread.
     */
    private LiveData<Content> callService(Integer tag) {
        MutableLiveData<Content> result = new MutableLiveData<>();
        // Uses lastBdTimeStamp, which openHomeNewsCustom has set to 0 before any section request.
        MavenFlipApp.getService(0, getContext())
                .newArticles(MavenFlipApp.API_KEY, lastBdTimeStamp, tag, getResources().getBoolean(R.bool.debug))
                .enqueue(new Callback<Content>() {
                    @Override
                    public void onResponse(Response<Content> response, Retrofit retrofit) {
                        if (response.body() != null && response.body().getTotalElements() > 0) {
                            result.postValue(response.body());
                        } else {
                            result.postValue(null);
                            Log.d("CALLSERVICE", "TAG " + tag + " EXISTE MAS NAO TRAZ DADOS");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        t.printStackTrace();
                        result.postValue(null);
                    }
                });

        return result;
    }

    /**
     * Processes the next listOrder entry and, once its items are in the adapter, calls
     * checkCallService, so sections are requested one at a time and appear in the order of
     * listOrder; order, orderBanner, listOrder and listBanner must first be set by
     * openHomeNewsCustom.
     */
    private void callService() {
        Integer tag = -1;
        // The first section after openHomeNewsCustom (which sets adapter to null) gets a new
        // adapter whose lookup gives every item 2 spans, a full row when countItemGrid is 2.
        if (adapter == null) {
            adapter = new NewsAdapter(new ArrayList<News>(), getContext(), 1);
            recycler.setAdapter(adapter);
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    return 2;
                }
            });
        }
        // order is pre-incremented, so each call moves to the next listOrder entry. Each BANNER
        // entry takes the next listBanner item through ++orderBanner. The five BANNER entries in
        // openHomeNewsCustom therefore read listBanner indexes 0 to 4; a BANNER entry with no
        // item left is skipped. Only the first banner gets importance 1.0.
        if (listOrder[++order].name.equals("BANNER")) {
            if (++orderBanner >= listBanner.size()) {
                checkCallService();
                return;
            }
            ArrayList<News> arrNews = new ArrayList<>();
            News n = listBanner.get(orderBanner);
            n.setNewModel(1);
            if(orderBanner == 0) {
                n.setImportance(1.0);
            }
            arrNews.add(n);

            adapter.addAll(arrNews, false);
            checkCallService();
            return;
        }
        // DESTAQUE always uses tag 2; any other section name must match a drawer item by name, and
        // its id becomes the tag.
        if (listOrder[order].name.equals("DESTAQUE")) {
            tag = 2;
        } else {
            NewsActivity act = ((NewsActivity) getActivity());
            // Without an attached activity the tag stays at -1 and the request is sent with it.
            if (act != null) {
                DrawerItem item = act.getItemByName(listOrder[order].name);
                // A section with no matching drawer item is skipped and the chain moves on to the
                // next entry.
                if (item == null) {
                    Log.d("CALLSERVICE", listOrder[order].name + " NAO EXISTE");
                    checkCallService();
                    return;
                }
                tag = item.getId();
            }
        }
        final ServiceData[] chain = listOrder;
        LiveDataUtils.observeOnce(callService(tag),
                content -> {
                    // Each openHomeNewsCustom makes a new listOrder. A response of an older run is
                    // dropped instead of being appended to the new list.
                    if (order == -1 || chain != listOrder) {
                        return;
                    }

                    if (content != null) {
                        ArrayList<News> arrNews = content.getNews();
                        // Example: GERAL has count 6, so a response with 10 articles keeps the
                        // first 6; a response with fewer articles than count is kept whole.
                        if (arrNews.size() >= listOrder[order].count) {
                            ArrayList<News> tempArrNews = new ArrayList<>();
                            for (int i = 0; i < listOrder[order].count; i++) {
                                tempArrNews.add(arrNews.get(i));
                            }
                            arrNews = tempArrNews;
                        }

                        // typeNews 2 gives the first article model 2 and the rest model 3,
                        // typeNews 3 gives them all model 3, and typeNews 1 leaves the models the
                        // server sent.
                        if (listOrder[order].typeNews == 2) {
                            arrNews.get(0).setNewModel(2);
                            for (int i = 1; i < arrNews.size(); i++) {
                                arrNews.get(i).setNewModel(3);
                            }
                        } else if (listOrder[order].typeNews == 3) {
                            for (int i = 0; i < arrNews.size(); i++) {
                                arrNews.get(i).setNewModel(3);
                            }
                        }

                        // An empty color string means the articles keep their own value for that
                        // color.
                        if (!listOrder[order].backgroundColor.equals("")) {
                            for (int i = 0; i < arrNews.size(); i++) {
                                arrNews.get(i).setBackgroundColor(listOrder[order].backgroundColor);
                            }
                        }

                        if (!listOrder[order].editorialColor.equals("")) {
                            for (int i = 0; i < arrNews.size(); i++) {
                                arrNews.get(i).setEditorialColor(listOrder[order].editorialColor);
                            }
                        }

                        // editorialBackColor is applied to the articles only; the header and
                        // footer rows below never receive it.
                        if (!listOrder[order].editorialBackColor.equals("")) {
                            for (int i = 0; i < arrNews.size(); i++) {
                                arrNews.get(i).setEditorialBackColor(listOrder[order].editorialBackColor);
                            }
                        }

                        if (!listOrder[order].defaultColor.equals("")) {
                            for (int i = 0; i < arrNews.size(); i++) {
                                arrNews.get(i).setDefaultColor(listOrder[order].defaultColor);
                            }
                        }

                        // The header is a synthetic News with model 4 titled with the section
                        // name, added just before the section's articles.
                        if (listOrder[order].header) {
                            News n = new News();
                            n.setNewModel(4);
                            n.setTitle(listOrder[order].name);

                            if (!listOrder[order].backgroundColor.equals("")) {
                                n.setBackgroundColor(listOrder[order].backgroundColor);
                            }

                            if (!listOrder[order].editorialColor.equals("")) {
                                n.setEditorialColor(listOrder[order].editorialColor);
                            }

                            if (!listOrder[order].defaultColor.equals("")) {
                                n.setDefaultColor(listOrder[order].defaultColor);
                            }
                            adapter.add(n);
                        }

                        adapter.addAll(arrNews);

                        // The footer is a synthetic News with model 5 titled "MAIS " followed by
                        // the section name, for example "MAIS GERAL".
                        if (listOrder[order].footer) {
                            News n = new News();
                            n.setNewModel(5);
                            n.setTitle("MAIS " + listOrder[order].name);

                            if (!listOrder[order].backgroundColor.equals("")) {
                                n.setBackgroundColor(listOrder[order].backgroundColor);
                            }

                            if (!listOrder[order].editorialColor.equals("")) {
                                n.setEditorialColor(listOrder[order].editorialColor);
                            }

                            if (!listOrder[order].defaultColor.equals("")) {
                                n.setDefaultColor(listOrder[order].defaultColor);
                            }
                            adapter.add(n);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Runs whether or not content arrived, so a section with no data does not stop
                    // the sections after it.
                    checkCallService();
                });
    }

    /**
     * Continues while entries remain: with the 16 entries of listOrder the last index is 15, so
     * nothing more is requested once order reaches 15.
     */
    private void checkCallService() {
        if (order < listOrder.length - 1) {
            callService();
        }
    }

    /**
     * Starts a fresh custom home run: resets the counters, builds a new listOrder, fetches the
     * banners with tag 1, and only then starts the section chain through callService.
     */
    private void openHomeNewsCustom() {
        order = orderBanner = -1;

        // Arguments in order: name, count, typeNews, header, footer, defaultColor,
        // backgroundColor, editorialColor, editorialBackColor; for example the NEGÓCIOS entry
        // shows up to 4 articles, all with model 3, with both header and footer, and is the only
        // entry with an editorialBackColor.
        listOrder = new ServiceData[]{
                new ServiceData("BANNER", 1, 1, false, false, "", "", "", ""),
                new ServiceData("DESTAQUE", 5, 2, false, false, "#000000", "#FFFFFF", "#004A83", ""),
                new ServiceData("BANNER", 1, 1, false, false, "", "", "", ""),
                new ServiceData("COLUNISTAS", 3, 3, true, true, "#FFFFFF", "#004A83", "#0097f1", ""),
                new ServiceData("NEG\u00d3CIOS", 4, 3, true, true, "#000000", "#e5e5e5", "#FFFFFF", "#004A83"),
                new ServiceData("BANNER", 1, 1, false, false, "", "", "", ""),
                new ServiceData("POL\u00cdTICA", 4, 3, true, true, "#000000", "#FFFFFF", "#004A83", ""),
                new ServiceData("PRODUZIDO POR ALFA", 3, 3, true, true, "#000000", "#FFFFFF", "#004A83", ""),
                new ServiceData("ESPORTE LOCAL", 4, 3, true, true, "#000000", "#FFFFFF", "#004A83", ""),
                new ServiceData("DUPLA GRE-NAL", 2, 3, true, false, "#000000", "#FFFFFF", "#004A83", ""),
                new ServiceData("BANNER", 1, 1, false, false, "", "", "", ""),
                new ServiceData("VOC\u00ca", 3, 3, true, true, "#000000", "#FFFFFF", "#004A83", ""),
                new ServiceData("GERAL", 6, 3, true, true, "#000000", "#FFFFFF", "#004A83", ""),
                new ServiceData("BANNER", 1, 1, false, false, "", "", "", ""),
                new ServiceData("TR\u00c2NSITO", 4, 3, true, true, "#000000", "#FFFFFF", "#004A83", ""),
                new ServiceData("POL\u00cdCIA", 4, 3, true, true, "#000000", "#FFFFFF", "#004A83", ""),
        };

        // Every section request in this run passes timestamp 0 instead of the newest stored one,
        // and the null adapter makes the first callService build a new list.
        lastBdTimeStamp = 0L;
        adapter = null;
        final ServiceData[] chain = listOrder;

        // Run on the main thread because LiveData.observe must be called there.
        requireActivity().runOnUiThread(() -> {
            // The fragment is the lifecycle owner, so the observer lasts for the fragment's
            // lifetime; each callService call makes a new LiveData, so it receives only this
            // request's single value.
            callService(1).observe(this, content -> {
                // A later openHomeNewsCustom has replaced listOrder, so this older banner result
                // is ignored.
                if (chain != listOrder) {
                    return;
                }
                if (content != null) {
                    List<News> arrNews = content.getNews();
                    listBanner = new ArrayList<>(arrNews.size());
                    listBanner.addAll(arrNews);
                    callService();
                } else {
                    Toast.makeText(getContext(), "Ocorreu um erro ao buscar os banners", Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    /**
     * Builds an alert with the given message resource; only R.string.must_login gets cancel and
     * login buttons, and the login button adds LoginDialogSplash through the framework fragment
     * manager, while every other message gets a single OK that dismisses.
     */
    public void buildDialog(int msg) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.atencao);
        builder.setMessage(msg);
        if (msg == R.string.must_login) {
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                ft.add(LoginDialogSplash.newInstance(true), String.valueOf(R.layout.fragment_login_splash));
                ft.commit();
            };
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton(R.string.login, listener);
        } else {
            builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows stored articles instead of server data: selected tags 1, -2 and 0 show all stored
     * news, any other tag shows the stored news of the drawer item with that id, and clicks go to
     * loadOfflineNews.
     */
    public void inflateOffline() {
        NewsActivity act = (NewsActivity) getActivity();
        act.refreshTagItems();
        // Resets paging so the next request starts again from page 1.
        pagesLoaded = 0;
        int selectedTag = act.getAdapter().getItemSelectedId();
        if (selectedTag == 1 || selectedTag == -2 || selectedTag == 0) {
            try {
                if (!datasource.getAllNews().isEmpty()) {
                    showViewResults(true);
                    adapter = new NewsAdapter(datasource.getAllNews(), getContext(), countItemGrid);

                    glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int i) {
                            // Span rule: search results take a full row; on a phone in portrait
                            // every item takes 2 spans; otherwise importance 5.0 or more takes 2
                            // spans and anything lower takes 1, for example 2 of 4 spans on a
                            // large landscape screen.
                            if (hasSearchResults()) {
                                return countItemGrid;
                            }
                            if (!getResources().getBoolean(R.bool.isLarge) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                return 2;
                            } else if (adapter.getArrNews().get(i).getImportance() >= 5.0) {
                                return 2;
                            } else {
                                return 1;
                            }
                        }
                    });

                    recycler.setAdapter(adapter);
                    recycler.setLayoutManager(glm);

                    adapter.notifyDataSetChanged();

                    ItemClickSupport.addTo(recycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                            NewsAdapter adapter = (NewsAdapter) recycler.getAdapter();
                            final News news = adapter.getArrNews().get(position);
                            loadOfflineNews(news);
                        }
                    });
                } else {
                    // No stored articles: loading is cleared and the empty view is shown.
                    loading = false;
                    showViewResults(false);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                loading = false;
            }
        } else {
            // This branch sets no span lookup and does not call showViewResults, so the grid keeps
            // whatever lookup and visibility it already had.
            DrawerItem item = datasource.getDrawerItem(selectedTag);
            ArrayList<News> newses = datasource.getAllNewsTag(item.getName());
            adapter = new NewsAdapter(newses, getContext(), countItemGrid);

            recycler.setAdapter(adapter);
            recycler.setLayoutManager(glm);

            adapter.notifyDataSetChanged();
            ItemClickSupport.addTo(recycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    NewsAdapter adapter = (NewsAdapter) recycler.getAdapter();
                    final News news = adapter.getArrNews().get(position);
                    loadOfflineNews(news);
                }
            });
        }
    }

    /**
     * Checks the stored token with the server and, when the server rejects it, shows a
     * non-cancelable "session expired" dialog whose OK logs out; an empty urlNewLogin string
     * selects the older authToken request, otherwise SecurityViewModel.authLogin is used.
     */
    public void autenticateToken(String token) {

        if (getResources().getString(R.string.urlNewLogin).isEmpty()) {
            MavenFlipApp.getService(0, getContext()).authToken(MavenFlipApp.API_KEY, "application/x-www-form-urlencoded", token).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Response<User> response, Retrofit retrofit) {
                    response.code();
                    // A missing body is ignored; a body whose status is "success" stores the
                    // returned user, and any other status shows the session-expired dialog.
                    if (response.body() != null) {
                        if (response.body().getStatus().equalsIgnoreCase("success")) {
                            User u = response.body();
                            datasource.createUser(u);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage("Sua sess\u00e3o expirou.").setTitle("AVISO");
                            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    logout();
                                }
                            });
                            builder.setCancelable(false);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }

                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if (count <= 2) {
                        // Retries with the token read from the session again rather than the
                        // argument, and count limits the retries.
                        autenticateToken(session.getUserDetails().getToken());
                    }
                    count++;
                }
            });
        } else {
            ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication());
            SecurityViewModel viewModel = factory.create(SecurityViewModel.class);
            LiveData<Boolean> state = viewModel.authLogin(token);
            // Observed with the fragment as owner, so each call adds another observer on the new
            // LiveData returned by authLogin.
            state.observe(this, aBoolean -> {
                if (!aBoolean) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("Sua sess\u00e3o expirou.").setTitle("AVISO");
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            logout();
                        }
                    });

                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
    }

    /**
     * Ends the session, clears the application's login state, resets the LOGIN, USER, EMAIL,
     * PASSWORD and PERMISSION_SIZE configs, updates permissions, and logs out of Kissmetrics
     * before letting the activity update its login action.
     */
    private void logout() {
        session.logoutUser((AppCompatActivity) getContext());
        MavenFlipApp app = (MavenFlipApp) getActivity().getApplicationContext();
        app.isLogin = false;

        app.clearLoginUser();
        app.getDatasourceWrite().setConfig("LOGIN","FALSE");
        app.getDatasourceWrite().setConfig("USER", "");
        app.getDatasourceWrite().setConfig("EMAIL","");
        app.getDatasourceWrite().setConfig("PASSWORD","");
        app.getDatasourceWrite().setConfig("PERMISSION_SIZE", "0");
        app.getDatasourceWrite().updatePermissionLogout();
        KissmetricsUtil.logoutKissMetrics();

        ((NewsActivity)getActivity()).setLogAction();
    }

    /**
     * Opens an article from the offline list; when the noticiasLidas flag is on it first marks the
     * article read and stores that, and since the article was just marked read, the
     * "ocultar_lidas" config alone decides whether it is hidden.
     */
    public void loadOfflineNews(News news) {
        //Verifica um config no build para marcar as notícias lidas
        boolean hideNews = false;
        if (this.getResources().getBoolean(R.bool.noticiasLidas)) {
            news.setRead(true);
            datasource.setNewsAsRead(news);
            if ((datasource.isNewsRead(news.getId()) || news.isRead()) && datasource.getConfig("ocultar_lidas").equals("1")) {
                hideNews = true;
            }
            adapter.notifyDataSetChanged();
        }

        // Hiding happens after canOpenNews returns, so the article leaves the list even when
        // canOpenNews only showed the login dialog.
        canOpenNews(news);
        //Remove a notícia lida depois de aberta, se configurado para ocultar as lidas
        if (hideNews)
            adapter.removeNews(news);
    }

    /**
     * Decides whether a clicked article opens now or needs a login: loginUser.isGaz() allows the
     * login path, TIPO_BLOQUEIO selects the rule, and every direct open is logged to Firebase or
     * the tracker before loadNews.
     */
    public void canOpenNews(News news) {

        NewsActivity act = (NewsActivity) getActivity();
        SessionManager sessionManager = act.session;
        // A null login user counts as not allowed, which the "t" and "e" rules below handle
        // differently.
        LoginUser loginUser = ((MavenFlipApp)  getActivity().getApplicationContext()).getLoginUser();
        boolean isLoginLiberado = loginUser != null && loginUser.isGaz();

        Log.d("CLICKNEWS", "caiu em N");

        Log.d("CLICKNEWS", "tipobloqueio setando tipo: " + TIPO_BLOQUEIO);
        if (TIPO_BLOQUEIO.equalsIgnoreCase("n")) {
            Log.d("CLICKNEWS", "caiu em N");
            if (FirebaseAnalyticsUtil.useFirebaseAnalytics(getContext())) {
                FirebaseAnalyticsUtil.addEntry(getContext(), "Article", "ID: " + news.getId() + " - TITLE: " + news.toString(), "open");
            } else {
                if (tracker != null) {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Article").setAction("open").setLabel("ID: " + news.getId() + " - TITLE: " + news.toString()).build());
                }
            }
            loadNews(news);
        } else if (TIPO_BLOQUEIO.equalsIgnoreCase("t")) {
            Log.d("CLICKNEWS", "caiu em T");
            if (isLoginLiberado) {
                newsTologin = news;
                Log.d("CLICKNEWS", "caiu em 1");
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                ft.add(LoginDialogSplash.newInstance(true), String.valueOf(R.layout.fragment_login_splash));
                ft.commit();
            } else {
                if (FirebaseAnalyticsUtil.useFirebaseAnalytics(getContext())) {
                    FirebaseAnalyticsUtil.addEntry(getContext(), "Article", "ID: " + news.getId() + " - TITLE: " + news.toString(), "open");
                } else {
                    if (tracker != null) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("Article").setAction("open").setLabel("ID: " + news.getId() + " - TITLE: " + news.toString()).build());
                    }
                }
                loadNews(news);
            }
        } else if (TIPO_BLOQUEIO.equalsIgnoreCase("e")) {
            // A assinatura pode ainda não ter sido consultada
            if (news.isBloqueioPaywall() && !Boolean.TRUE.equals(hasActiveSubscription)) {
                if (isLoginLiberado) {
                    // Uses the activity's session rather than the fragment's own; only a session
                    // user of type "ASSINANTE" opens the article, and this path logs the event
                    // under "Login" in Firebase but "Article" on the tracker.
                    if (sessionManager.getUserDetails().getType().equalsIgnoreCase("ASSINANTE")) {
                        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(getContext())) {
                            FirebaseAnalyticsUtil.addEntry(getContext(), "Login", "ID: " + news.getId() + " - TITLE: " + news.toString(), "open");
                        } else {
                            if (tracker != null) {
                                tracker.send(new HitBuilders.EventBuilder().setCategory("Article").setAction("open").setLabel("ID: " + news.getId() + " - TITLE: " + news.toString()).build());
                            }
                        }
                        loadNews(news);
                    } else {
                        newsTologin = news;
                        Log.d("CLICKNEWS", "caiu em 2");
                        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                        ft.add(LoginDialogSplash.newInstance(true), String.valueOf(R.layout.fragment_login_splash));
                        ft.commit();
                    }
                } else {
                    Log.d("CLICKNEWS", "caiu em 3");
                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    ft.add(LoginDialogSplash.newInstance(true), String.valueOf(R.layout.fragment_login_splash));
                    ft.commit();
                    // The article is remembered so receiverLogin can open it after a successful
                    // login.
                    newsTologin = news;
                }
            } else {
                if (FirebaseAnalyticsUtil.useFirebaseAnalytics(getContext())) {
                    FirebaseAnalyticsUtil.addEntry(getContext(), "Article", "ID: " + news.getId() + " - TITLE: " + news.toString(), "open");
                } else {
                    if (tracker != null) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("Article").setAction("open").setLabel("ID: " + news.getId() + " - TITLE: " + news.toString()).build());
                    }
                }
                loadNews(news);
            }
        }
    }

    /**
     * The login receiver lives only between onStart and onStop, pairing each registration with an
     * unregistration.
     */
    @Override
    public void onStart() {
        super.onStart();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiverLogin, new IntentFilter("login-done"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverLogin);
    }

    /**
     * Returns the largest timestamp among all stored articles, or 0 when none are stored; for
     * example timestamps 100, 250 and 180 give 250.
     */
    public Long getLastTimestamp() {
        Long stamp = 0L;
        List<News> news = datasource.getAllNews();
        if (news.size() > 0) {
            for (News n : news) {
                if (n.getTimestamp() > stamp)
                    stamp = n.getTimestamp();
            }
        }
        return stamp;
    }

    /**
     * Refreshes the visible list, for example so read marks set in the opened article show up, and
     * restarts polling every 30 seconds with no delay, but only after onPause has set the
     * scheduler to null and when the selected id is above 0.
     */
    @Override
    public void onResume() {
        if (recycler != null && recycler.getAdapter() != null) {
            recycler.getAdapter().notifyDataSetChanged();
        }
        if (scheduler == null && ((NewsActivity) getActivity()).getSelectedId() > 0) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            if (!isRunning) {
                scheduler.scheduleAtFixedRate(runnable, 0, 30, TimeUnit.SECONDS);
                isRunning = true;
            }
        }
        super.onResume();
    }

    /**
     * Stops polling and clears the scheduler so onResume can start a new one; shutdown prevents
     * further runs but does not interrupt one already in progress.
     */
    @Override
    public void onPause() {
        if (scheduler != null) {
            scheduler.shutdown();
        }
        scheduler = null;
        isRunning = false;
        // Video playback is paused on leaving; any exception here, such as the RecyclerView not
        // existing yet, is ignored.
        try {
            NewsAdapter v = (NewsAdapter) recycler.getAdapter();
            if (v != null)
                v.pauseYoutubeVideo();
        } catch (Exception ex) {
        }

        super.onPause();
    }

    /**
     * Fetches one article by id and opens it through loadNews(News); a missing body does nothing
     * and a failed request shows the stored news instead.
     */
    public void loadNews(int id) {
        MavenFlipApp.getService(0, getActivity()).article(MavenFlipApp.API_KEY, id).enqueue(new retrofit.Callback<News>() {
            @Override
            public void onResponse(Response<News> response, Retrofit retrofit) {
                if (response.body() != null) {
                    News news = response.body();
                    loadNews(news);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                inflateOffline();
            }
        });
    }

    /**
     * Compares titles only and checks the whole list, so two different articles with the same
     * title count as the same.
     */
    public boolean Contains(ArrayList<News> arrayList, News news) {
        Boolean contains = false;
        for (News v : arrayList) {
            if (v.getTitle().equals(news.getTitle())) {
                contains = true;
            }
        }
        return contains;
    }

    /**
     * Adds the polled articles whose titles are not yet in the list and scrolls back to the top;
     * if there is nothing pending, the exception is caught and the field is cleared anyway.
     */
    public void addRecentNews() {
        try {
            ArrayList<News> arrNews = new ArrayList<>();
            for (News news : recentNewsContent.getNews()) {
                if (!Contains(adapter.getArrNews(), news)) {
                    arrNews.add(news);
                }
            }

            adapter.addAll(arrNews, true);
            // Only scrolls when this adapter is the one actually shown, which is not the case
            // after setTag or setHome have attached another adapter.
            if (adapter == recycler.getAdapter()) {
                adapter.notifyDataSetChanged();
                recycler.scrollToPosition(0);
                recycler.scrollBy(0, -1000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        recentNewsContent = null;
    }

    /**
     * Stores and marks the article read, adds the search query when search results are shown, and
     * opens it in WebViewActivity together with the session's token and name.
     */
    public void loadNews(News news) {
        // Banners e vídeos só abrem quando têm URL
        if (news.getType() == null || !news.getType().equalsIgnoreCase("B") && !news.getType().equalsIgnoreCase("V") || news.getUrl() != null && !news.getUrl().equalsIgnoreCase("")) {
            datasource.createNews(news);
            boolean hideNews = false;
            news.setRead(true);
            datasource.setNewsAsRead(news);
            if ((datasource.isNewsRead(news.getId()) || news.isRead()) && datasource.getConfig("ocultar_lidas").equals("1")) {
                hideNews = true;
            }
            // The adapter is notified before the viewer starts so the read mark is drawn when the
            // user returns.
            adapter.notifyDataSetChanged();

            StringBuilder url = new StringBuilder();
            url.append(news.getUrl());
            if (hasSearchResults()) {
                // Example: a URL that already has "?" gets "&keywords=" appended, one without gets
                // "?keywords=", followed by the UTF-8 URL-encoded query.
                String cat = "?";
                if (url.toString().contains("?")) {
                    cat = "&";
                }
                try {
                    url.append(cat).append("keywords=").append(URLEncoder.encode(NewsActivity.getQuery(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            Intent i = new Intent(getContext(), WebViewActivity.class);
            i.putExtra("news", news);
            // Without a token both extras are empty strings, so the viewer always finds both keys.
            if (session.getUserDetails().getToken() != null) {
                i.putExtra("access-token", session.getUserDetails().getToken());
                i.putExtra("access-name", session.getUserDetails().getName());
            } else {
                i.putExtra("access-token", "");
                i.putExtra("access-name", "");
            }
            startActivity(i);

            // Removed after startActivity, so the hidden article is gone from the list when the
            // user comes back.
            if (hideNews)
                adapter.removeNews(news);
        }
    }

    /**
     * Switches between the list and the empty view; showing the list also starts polling every 15
     * seconds after a 3-second delay when it is not running and the selected id is above 0,
     * creating a scheduler if setTag(-2) or onPause had cleared it.
     */
    private void showViewResults(boolean visible) {
        if (visible) {
            recycler.setVisibility(View.VISIBLE);
            noResults.setVisibility(View.GONE);

            if (!isRunning && ((NewsActivity) getActivity()).getSelectedId() > 0) {
                if (scheduler == null) {
                    scheduler = Executors.newSingleThreadScheduledExecutor();
                }
                scheduler.scheduleAtFixedRate(runnable, 3, 15, TimeUnit.SECONDS);
                isRunning = true;
            }

        } else {
            recycler.setVisibility(View.GONE);
            noResults.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles every paged article response: the first page replaces the adapter and sets
     * pagesLoaded to 1, later pages are appended, and pagesLoaded grows by one for each page
     * requested by the scroll listener.
     */
    @Override
    public void onResponse(Response<Content> response, Retrofit retrofit) {
        try {
            Content responseNews = response.body();
            // A missing body or news list counts as size 0 and a missing body gives maxpages 0, so
            // both end in the empty-list branch below.
            int size = responseNews == null || responseNews.getNews() == null ? 0 : responseNews.getNews().size();
            maxpages = responseNews == null ? 0 : responseNews.getTotalPages();
            // A response that is both first and last is the only page, so the scroll listener is
            // removed and no further page is asked for.
            if (responseNews != null && responseNews.getFirst() && responseNews.getLast()) {
                recycler.setOnScrollListener(null);
            } else {
                recycler.setOnScrollListener(scrollListener);
            }

            // Example with 3 total pages: page 1 sets pagesLoaded to 1, scrolling loads page 2
            // (pagesLoaded 2) and page 3 (pagesLoaded 3), after which the scroll listener stops
            // asking.
            if (responseNews != null && size > 0 && pagesLoaded < maxpages) {
                for (News news : responseNews.getNews()) {
                    // Each received article is stored so inflateOffline can show it later.
                    datasource.createNews(news);
                }
                showViewResults(true);
                if (responseNews.getFirst()) {
                    ArrayList<News> arrNews = responseNews.getNews();
                    adapter = new NewsAdapter(arrNews, getContext(), countItemGrid);

                    glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int i) {
                            if (hasSearchResults()) {
                                return countItemGrid;
                            }

                            if (!getResources().getBoolean(R.bool.isLarge) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                return 2;
                            } else if (adapter.getArrNews().get(i).getImportance() >= 5.0) {
                                return 2;
                            } else {
                                return 1;
                            }
                        }
                    });
                    pagesLoaded = 1;

                    recycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } else {
                    adapter.addAll(responseNews.getNews(), false);
                    adapter.notifyDataSetChanged();
                }
                if (loading) {
                    pagesLoaded += 1;
                }
                loading = false;
            } else {
                adapter = new NewsAdapter(new ArrayList<News>(), getActivity(), countItemGrid);
                recycler.setAdapter(adapter);
                loading = false;
                showViewResults(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            loading = false;
        }
        // Runs after every outcome, caught exceptions included, so the loader never stays up after
        // a response.
        pLoader.unblockScreen();
    }

    /**
     * Any failed paged request clears loading, shows the stored news instead, and unblocks the
     * loader even if the fallback throws.
     */
    @Override
    public void onFailure(Throwable t) {
        loading = false;
        Log.d("TAG", "error -> " + t.toString());
        try {
            inflateOffline();
        } catch (Exception e) {
            e.printStackTrace();
        }

        pLoader.unblockScreen();
    }

    /**
     * Like onResponse, with the search adapter constructor and without caching the results, but
     * without the maxpages check, and the first page adds 1 to pagesLoaded instead of setting it.
     */
    public void showSearchResults(Response<Content> response) {
        Content responseNews = response.body();
        try {
            int size = responseNews.getNews().size();
            maxpages = responseNews.getTotalPages();
            // A null body throws at getNews above and ends in the catch, which clears loading; the
            // loader is unblocked either way.
            if (responseNews != null && size > 0) {
                showViewResults(true);
                if (responseNews.getFirst()) {
                    ArrayList<News> arrNews = responseNews.getNews();

                    adapter = new NewsAdapter(getActivity(), arrNews);
                    glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int i) {
                            if (hasSearchResults()) {
                                return countItemGrid;
                            }

                            if (!getResources().getBoolean(R.bool.isLarge) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                return 2;
                            } else if (adapter.getArrNews().get(i).getImportance() >= 5.0) {
                                return 2;
                            } else {
                                return 1;
                            }
                        }
                    });
                    pagesLoaded += 1;

                    recycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } else {
                    adapter.addAll(responseNews.getNews(), false);
                    adapter.notifyDataSetChanged();
                }
                if (loading) {
                    pagesLoaded += 1;
                }
                loading = false;
            } else {
                adapter = new NewsAdapter(new ArrayList<News>(), getActivity(), countItemGrid);
                recycler.setAdapter(adapter);
                loading = false;
                showViewResults(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            loading = false;
        }
        pLoader.unblockScreen();
    }

    /**
     * False until an adapter exists, so the span lookups give normal spans before the first list.
     */
    public boolean hasSearchResults() {
        if (adapter != null) {
            return adapter.hasSearchResults();
        } else {
            return false;
        }
    }

    /**
     * Needs an adapter to exist already; it is not null-checked here.
     */
    public void removeSearchResults() {
        adapter.removeSearchResults();
    }

    /**
     * With no adapter, the next callService builds a new list and hasSearchResults returns false.
     */
    public void cleanAdapter() {
        this.adapter = null;
    }

    /**
     * Connecting counts as online, and no active network counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager mgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mgr.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Pull-to-refresh and the first load from onCreateView: shows stored news when offline, logs
     * the refresh, resets paging, and requests page 1 of the selected tag unless firstLoad is
     * false or the custom home is showing.
     */
    @Override
    public void onRefresh() {
        if (!isOnline()) {
            inflateOffline();
        }

        //Google Analytics
        if (FirebaseAnalyticsUtil.useFirebaseAnalytics(getContext())) {
            FirebaseAnalyticsUtil.addEntry(getContext(), "Atualizar noticias", "", "");
        } else {
            if (tracker != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Atualizar noticias")
                        .build());
            }
        }
        // The swipe spinner is stopped at once; progress is shown with the loader instead.
        swipeRefreshLayout.setRefreshing(false);
        recycler.setLayoutManager(glm);

        NewsActivity act = (NewsActivity) getActivity();
        act.refreshTagItems();
        pagesLoaded = 0;
        if (!firstLoad || (getResources().getBoolean(R.bool.homeNewsCustom) && ((NewsActivity) getContext()).getSelectedId() == 0)) {
            return;
        }
        try {
            int id = -1;
            // The tag id comes from the newspaper tag adapter or from the tag fragment's selected
            // item; if either lookup throws, the catch below chooses the tag another way.
            if (isNewspaper()) {
                id = act.getTagAdapterNews().getItemSelectedId();
            } else {
                id = act.getTagAdapter().getItem(act.getTagFragment().selectedId).getId();
            }
            MavenFlipApp.getService(0, getContext()).taggedArticles(MavenFlipApp.API_KEY, (pagesLoaded + 1), id, getResources().getBoolean(R.bool.debug)).enqueue(NewsFragment.this);
        } catch (Exception e) {
            DrawerItem item = act.getSelectedItem();
            // Fallback order: a selected drawer item other than home and digital edition, then
            // favorites through setTag(-2), then the activity's selected id when above 1,
            // otherwise tag 0.
            if (act.isInitialized() && item != null && !item.getName().equals(getString(R.string.home)) && !item.getName().equals(getString(R.string.edicao_digital))) {
                MavenFlipApp.getService(0, getContext()).taggedArticles(MavenFlipApp.API_KEY, (pagesLoaded + 1), item.getId(), getResources().getBoolean(R.bool.debug)).enqueue(NewsFragment.this);
            } else if (act.isInitialized() && ((NewsActivity) getContext()).isFavSelected()) {
                setTag(-2);
            } else {
                if (((NewsActivity) getContext()).getSelectedId() > 1)
                    MavenFlipApp.getService(0, getContext()).taggedArticles(MavenFlipApp.API_KEY, (pagesLoaded + 1), ((NewsActivity) getContext()).getSelectedId(), getResources().getBoolean(R.bool.debug)).enqueue(NewsFragment.this);
                else
                    MavenFlipApp.getService(0, getContext()).taggedArticles(MavenFlipApp.API_KEY, (pagesLoaded + 1), 0, getResources().getBoolean(R.bool.debug)).enqueue(NewsFragment.this);
            }

            // Only this fallback path blocks the screen and reattaches the scroll listener, and
            // favorites get neither because they are not paged.
            if (!((NewsActivity) getContext()).isFavSelected()) {
                pLoader.blockScreen();
                recycler.setOnScrollListener(scrollListener);
            }
        }
    }

    /**
     * Switches the list to a tag: 0 with homeNewsCustom builds the custom home, -2 shows stored
     * favorites without paging or polling, and any other id requests page pagesLoaded + 1 of that
     * tag, so pagesLoaded should have been reset before switching.
     */
    public void setTag(int id) {
        if (getResources().getBoolean(R.bool.homeNewsCustom) && id == 0) {
            openHomeNewsCustom();
            return;
        }

        if (id != -2) {
            recycler.setOnScrollListener(scrollListener);
            MavenFlipApp.getService(0, this.getContext()).taggedArticles(MavenFlipApp.API_KEY, (pagesLoaded + 1), id, getResources().getBoolean(R.bool.debug)).enqueue(NewsFragment.this);
            pLoader.blockScreen();
            // Sets the empty-view image and text for a tag in case the response brings no
            // articles.
            Glide.with(getActivity()).load(R.drawable.no_results).into(noImg);
            noText.setText(R.string.erro_materias);
            // An empty adapter is shown until the response arrives, so articles of the previous
            // tag disappear at once.
            adapter = new NewsAdapter(new ArrayList<News>(), getActivity(), countItemGrid);
            recycler.setAdapter(adapter);
        } else {
            // Favorites come only from the database, so polling is stopped and the scheduler
            // cleared.
            if (scheduler != null) {
                scheduler.shutdown();
            }
            scheduler = null;
            Glide.with(getActivity()).load(R.drawable.no_fav).into(noImg);
            noText.setText(R.string.erro_fav);
            ArrayList<News> arr = new ArrayList<>();
            arr.addAll(datasource.getAllFavNews());
            adapter = new NewsAdapter(arr, getActivity(), countItemGrid);
            recycler.setAdapter(adapter);
            recycler.setOnScrollListener(null);
            if (arr.size() == 0) {
                showViewResults(false);
            } else {
                showViewResults(true);
            }
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    if (hasSearchResults()) {
                        return countItemGrid;
                    }

                    if (!getResources().getBoolean(R.bool.isLarge) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        return 2;
                    } else if (((NewsAdapter) recycler.getAdapter()).getArrNews().get(i).getImportance() >= 5.0) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * Empties the current list in place; it needs an adapter and a RecyclerView to exist.
     */
    public void clearHome() {
        adapter.clearArrNews();
        recycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Shows the home: the custom section list when homeNewsCustom is on, otherwise page
     * pagesLoaded + 1 of all articles, with an empty list until the response arrives.
     */
    public void setHome() {
        if (getResources().getBoolean(R.bool.homeNewsCustom)) {
            openHomeNewsCustom();
        } else {
            recycler.setOnScrollListener(scrollListener);
            MavenFlipApp.getService(0, this.getContext()).articles(MavenFlipApp.API_KEY, (pagesLoaded + 1), getResources().getBoolean(R.bool.debug)).enqueue(NewsFragment.this);
            adapter = new NewsAdapter(new ArrayList<News>(), getActivity(), countItemGrid);
            recycler.setAdapter(adapter);
            pLoader.blockScreen();
        }
    }

    /**
     * Requests page pagesLoaded + 1 of regional articles for the selected id at the application's
     * stored latitude and longitude, showing an empty list until the response arrives.
     */
    public void setMinhaRegiao() {
        recycler.setOnScrollListener(scrollListener);
        MavenFlipApp.getService(0, this.getContext()).articlesReg(MavenFlipApp.API_KEY, ((NewsActivity) getContext()).getSelectedId(), (pagesLoaded + 1), getApp().getLatitudeString(), getApp().getLongitudeString(),  getResources().getBoolean(R.bool.debug)).enqueue(NewsFragment.this);
        adapter = new NewsAdapter(new ArrayList<News>(), getActivity(), countItemGrid);
        recycler.setAdapter(adapter);
        pLoader.blockScreen();
    }

    /**
     * Reads the setting from the application, so the fragment must be attached.
     */
    public boolean isNewspaper() {
        final MavenFlipApp application = (MavenFlipApp) getContext().getApplicationContext();
        return application.isNewspaper();
    }

    public String getSkin() {
        final MavenFlipApp application = (MavenFlipApp) getContext().getApplicationContext();
        return application.getSkin();
    }

    /**
     * Builds a fixed sample banner with type "B", a URL and importance 5.0, so loadNews would open
     * it and the span lookups give it 2 spans outside phone portrait.
     */
    public News getBannerTeste() {
        News n = new News();
        n.setId(99.0);
        n.setTitle("V\u00eddeo da capa teste");
        n.setCategory("Canal");
        n.setVideoCapa("http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4");
        n.setHtml("http://www.google.com");
        n.setUrl("http://www.google.com");
        n.setVideoCapaAutoPlay("S");
        n.setPermiteCompartilhar("S");
        n.setPermiteComentarios("N");
        n.setBloqueioPaywall("N");
        n.setCommentsCount(0);
        n.setPublicationDateLabel("");
        n.setTimestamp(0L);
        n.setType("B");
        n.setImportance(5.0);
        return n;
    }

    /**
     * Same sample banner but with a different cover video, autoplay "n", and its URL copied from
     * getHtml() of the new object, which this method never sets.
     */
    public News getBannerTeste2() {
        News n = new News();
        n.setId(99.0);
        n.setTitle("V\u00eddeo da capa teste");
        n.setCategory("Canal");
        n.setVideoCapa("https://www.youtube.com/watch?v=VPg2WcEV7Oc&list=PL88x469rTKjP5ogw4iGE1U9Vf-YN5SKTs");
        n.setUrl(n.getHtml());
        n.setVideoCapaAutoPlay("n");
        n.setPermiteCompartilhar("S");
        n.setPermiteComentarios("N");
        n.setBloqueioPaywall("N");
        n.setCommentsCount(0);
        n.setPublicationDateLabel("");
        n.setTimestamp(0L);
        n.setType("B");
        n.setImportance(5.0);
        return n;
    }

    /**
     * One section of the custom home: how many articles to keep, which models to give them,
     * whether to add a header and a "MAIS" footer, and which colors to apply; an empty color
     * string means that color is left unchanged.
     */
    class ServiceData {

        public String name;
        /**
         * Upper limit on the articles kept from the section's response; BANNER entries ignore it
         * and always take one banner.
         */
        public Integer count;
        /**
         * 2 makes the first article model 2 and the rest model 3, 3 makes all of them model 3, and
         * 1 leaves the server's models.
         */
        public Integer typeNews;
        public boolean header;
        public boolean footer;
        public String defaultColor;
        public String backgroundColor;
        public String editorialColor;
        /**
         * Applied to the articles only, never to the header or footer rows.
         */
        public String editorialBackColor;

        public ServiceData(String name, Integer count, Integer typeNews, boolean header, boolean footer, String defaultColor, String backgroundColor, String editorialColor, String editorialBackColor){
            this.name = name;
            this.count = count;
            this.typeNews = typeNews;
            this.header = header;
            this.footer = footer;
            this.defaultColor = defaultColor;
            this.backgroundColor = backgroundColor;
            this.editorialColor = editorialColor;
            this.editorialBackColor = editorialBackColor;
        }
    }
}
