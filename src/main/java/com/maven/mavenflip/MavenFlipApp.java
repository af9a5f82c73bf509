/*
 * Process-wide Application holding the state that screens share: the web service client built
 * once, the logged-in user cached from Repository config as gson JSON, the session cookie header,
 * the last location, analytics trackers, text scaling for registered text views, and a single
 * radio MediaPlayer. onCreate must run first, since it sets the instance, API_KEY and the
 * Repository that the login and cookie methods read. The radio flow is setRadios with the loaded
 * list, then setPlayerUrl to pick a stream, then playPause to build, buffer, start, pause or
 * resume the player. Errors release the player and tell the registered NewsActivity.
 */
package com.maven.mavenflip;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Config;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.service.ApiService;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.model.Radio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import io.nlopez.smartlocation.SmartLocation;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class MavenFlipApp extends Application {

	/**
	 * Read from R.string.apiKey in onCreate and null until then; sendRegistrationIdToBackend sends
	 * it as the apiKey query.
	 */
	public static String API_KEY;
	public static boolean OPENAPPFROMPUSH = false;

	private static MavenFlipApp instance;
	private static ApiService service;
	private static float textSizeMultiplier = 1.0f;
	// Text views that follow the font-size setting, with the size (px) each had when registered.
	private static final Map<TextView, Float> textViews = new WeakHashMap<>();

	public String openUrlFromPush = "";
	public boolean isLogin = false;

	private Repository datasource;
	private NewsActivity newsActivity;
	private LoginUser loginUser;
	private boolean searchAvailable = true;
	private boolean commAvailable = true;
	private boolean accessClear = false;
	private int gpsRange;
	private Tracker defaultTracker;
	private final Map<String, Tracker> trackers = new HashMap<>();
	private boolean initialized = false;
	private Location lastLocation;
	private Double latitude;
	private Double longitude;
	private ArrayList<Radio> radios;
	private MediaPlayer player;
	private String playerUrl;
	/**
	 * True only once onPrepared fired for the current player; releasePlayer clears it, so
	 * playPause never calls start on a player that is still buffering.
	 */
	private boolean prepared = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// getAppContext returns this field, so it gives null before onCreate.
		instance = this;
		API_KEY = getString(R.string.apiKey);
		datasource = new Repository(this);
		// getLoginUser reads the datasource, so the Repository must be created before this line.
		isLogin = getLoginUser() != null;
	}

	/**
	 * The type argument is not read, and context is used only on the first call to take the base
	 * URL; every later call gets the same instance.
	 */
	public static ApiService getService(int type, Context context) {
		if (service == null) {
			service = new Retrofit.Builder()
					.baseUrl(context.getString(R.string.urlWebservice))
					.addConverterFactory(GsonConverterFactory.create())
					.build()
					.create(ApiService.class);
		}
		return service;
	}

	public static Context getAppContext() {
		return instance;
	}

	/**
	 * The size at first registration is kept as the base, so repeated calls do not compound: a
	 * 40px view with multiplier 1.5 becomes 60px, and registering it again still gives 60px, not
	 * 90px.
	 */
	public static void addTV(TextView tv) {
		if (!textViews.containsKey(tv)) {
			textViews.put(tv, tv.getTextSize());
		}
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViews.get(tv) * textSizeMultiplier);
	}

	public static float getTextSizeMultiplier() {
		return textSizeMultiplier;
	}

	/**
	 * Each view is scaled from its stored base, so going to 1.5 and back to 1.0 returns a 40px
	 * view to 40px; views no longer referenced elsewhere can drop out of the WeakHashMap and are
	 * skipped.
	 */
	public static void setTextSizeMultiplier(float multiplier) {
		textSizeMultiplier = multiplier;
		for (Map.Entry<TextView, Float> entry : textViews.entrySet()) {
			entry.getKey().setTextSize(TypedValue.COMPLEX_UNIT_PX, entry.getValue() * multiplier);
		}
	}

	/**
	 * Both getters return the same Repository instance.
	 */
	public Repository getDatasourceWrite() {
		return datasource;
	}

	public Repository getDatasourceReadonly() {
		return datasource;
	}

	/**
	 * The answer is only logged; a failed registration is not retried here.
	 */
	public void sendRegistrationIdToBackend(String id) {
		getService(0, this).registerDevice(API_KEY, id).enqueue(new Callback<Object>() {
			@Override
			public void onResponse(Response<Object> response, Retrofit retrofit) {
				Log.d("maven gcm", "registro enviado " + response.code());
			}

			@Override
			public void onFailure(Throwable t) {
				Log.e("maven gcm", "registro falhou", t);
			}
		});
	}

	public Config getConfig() {
		// The flag comes from the system notification permission for the app.
		return new Config(NotificationManagerCompat.from(this).areNotificationsEnabled());
	}

	public String getEmail() {
		LoginUser user = getLoginUser();
		return user == null ? null : user.getEmail();
	}

	public String getUsername() {
		LoginUser user = getLoginUser();
		return user == null ? null : user.getUsername();
	}

	public String getTipoUsuario() {
		LoginUser user = getLoginUser();
		return user == null ? null : user.getTipo();
	}

	/**
	 * Stored under COOKIE, the key getHeader reads and clearLoginUser empties.
	 */
	public void storeCookie(String token) {
		datasource.setConfig("COOKIE", token);
	}

	/**
	 * Caches the user in memory and persists it; isLogin is left unchanged by this method.
	 */
	public void saveLoginUser(LoginUser user) {
		loginUser = user;
		datasource.setConfig("LOGIN_USER", new Gson().toJson(user));
	}

	public LoginUser getLoginUser() {
		// An empty value, which getConfig returns for a key never set and clearLoginUser writes,
		// means nobody is logged in; otherwise the JSON is parsed once and cached.
		if (loginUser == null && !datasource.getConfig("LOGIN_USER").isEmpty()) {
			loginUser = new Gson().fromJson(datasource.getConfig("LOGIN_USER"), LoginUser.class);
		}
		return loginUser;
	}

	/**
	 * Clearing the cookie too makes getHeader send an empty Cookie value afterwards.
	 */
	public void clearLoginUser() {
		loginUser = null;
		datasource.setConfig("LOGIN_USER", "");
		datasource.setConfig("COOKIE", "");
	}

	// Headers sent with every page the app opens: the session cookie once a login stored one, empty
	// after a logout (WebViewFragment merges these into headers it keeps from page to page).
	public HashMap<String, String> getHeader() {
		HashMap<String, String> header = new HashMap<>();
		header.put("Cookie", datasource.getConfig("COOKIE"));
		return header;
	}

	public boolean hasRadio() {
		return getResources().getBoolean(R.bool.hasRadio);
	}

	public String getSkin() {
		return getString(R.string.skin);
	}

	public boolean isNewspaper() {
		return "newspaper".equals(getSkin());
	}

	public SmartLocation getGPSsmart() {
		return SmartLocation.with(this);
	}

	public void setNewsActivity(NewsActivity newsActivity) {
		this.newsActivity = newsActivity;
	}

	public NewsActivity getNewsActivity() {
		return newsActivity;
	}

	public void setSearchAvailable(boolean searchAvailable) {
		this.searchAvailable = searchAvailable;
	}

	public boolean isSearchAvailable() {
		return searchAvailable;
	}

	public void setCommAvailable(boolean commAvailable) {
		this.commAvailable = commAvailable;
	}

	public void setAccessClear(boolean accessClear) {
		this.accessClear = accessClear;
	}

	public boolean isAccessClear() {
		return accessClear;
	}

	public void setGpsRange(int gpsRange) {
		this.gpsRange = gpsRange;
	}

	/**
	 * One tracker per id, created on first request and reused.
	 */
	public Tracker getAppTracker(String id) {
		if (!trackers.containsKey(id)) {
			trackers.put(id, GoogleAnalytics.getInstance(this).newTracker(id));
		}
		return trackers.get(id);
	}

	public Tracker getDefaultTracker() {
		if (defaultTracker == null) {
			defaultTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.GA));
		}
		return defaultTracker;
	}

	// True once the radios are loaded in this process.
	public boolean isInitialized() {
		return initialized;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * A null location keeps the previous latitude and longitude, so the string getters still give
	 * the last known coordinates.
	 */
	public void setLastLocation(Location location) {
		this.lastLocation = location;
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	public boolean hasGps() {
		return getGPSsmart().location().state().isGpsAvailable();
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Empty when no latitude was ever set; a latitude of -23.5 gives "-23.5".
	 */
	public String getLatitudeString() {
		return latitude == null ? "" : String.valueOf(latitude);
	}

	public String getLongitudeString() {
		return longitude == null ? "" : String.valueOf(longitude);
	}

	public ArrayList<Radio> getRadios() {
		return radios;
	}

	/**
	 * initialized becomes true for any list passed, null or empty included.
	 */
	public void setRadios(ArrayList<Radio> radios) {
		this.radios = radios;
		initialized = true;
	}

	// Selects the stream of the radio at this position; a playing stream stops.
	public void setPlayerUrl(int position) {
		// radios must be set and position in range. The same URL keeps the current player, so a
		// playing stream goes on; a different one releases it so the next playPause builds a
		// player for the new URL.
		String url = radios.get(position).getUrl();
		if (!url.equals(playerUrl)) {
			releasePlayer();
			playerUrl = url;
		}
	}

	/**
	 * Four cases in order: playing pauses; prepared and paused resumes; a player still buffering
	 * or no URL selected does nothing, so a second tap while loading is ignored; otherwise a new
	 * player is built.
	 */
	public void playPause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			return;
		}
		if (player != null && prepared) {
			player.start();
			if (newsActivity != null) {
				newsActivity.stoploader();
			}
			return;
		}
		if (player != null || playerUrl == null) {
			return;
		}
		try {
			player = new MediaPlayer();
			player.setAudioAttributes(new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
			player.setDataSource(playerUrl);
			// Playback starts only here, once buffering is done, and the activity's loader is
			// stopped.
			player.setOnPreparedListener(mp -> {
				prepared = true;
				mp.start();
				if (newsActivity != null) {
					newsActivity.stoploader();
				}
			});
			// Returning true marks the error handled, so MediaPlayer does not also call a
			// completion listener.
			player.setOnErrorListener((mp, what, extra) -> {
				failPlayer();
				return true;
			});
			// Returns at once; the stream buffers in the background and the prepared listener
			// starts it.
			player.prepareAsync();
		} catch (Exception e) {
			Log.e("maven radio", "radio " + playerUrl, e);
			failPlayer();
		}
	}

	/**
	 * Only pauses; the player and its prepared state stay, so playPause can resume without
	 * buffering again.
	 */
	public void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	private void failPlayer() {
		releasePlayer();
		if (newsActivity != null) {
			newsActivity.stoploaderfail();
		}
	}

	/**
	 * prepared is reset even when there is no player, so a new player never inherits the flag.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}
}
