/*
 * Drives the "Minha Região" drawer entry through its location flows: a rationale dialog before the
 * permission request, a denial sent on to the system app settings, a missing GPS fix or a disabled
 * provider, and the geolocation switch in the settings drawer that turns the region off. Location
 * state is set on Robolectric's LocationManager shadow. Permission answers are delivered by
 * calling onRequestPermissionsResult by hand. Each flow ends by checking the selected section id,
 * 90 when the region opens and 0 when nothing is selected, and the feed from the local backend.
 */
package com.maven.region;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static com.maven.host.Host.feed;
import static com.maven.host.Host.settle;
import static com.maven.host.Host.tapDrawer;
import static com.maven.host.Host.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.maven.host.Host;
import com.maven.mavenflip.R;
import com.maven.noticias.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MinhaRegiaoTest {

    /**
     * Both location permissions in the order the activity requests them; assertArrayEquals depends
     * on that order.
     */
    private static final String[] LOCATION = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};

    /**
     * Turns the GPS provider on or off on the application's location manager shadow and returns
     * the shadow for further setup.
     */
    private static ShadowLocationManager gps(boolean on) {
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(GPS_PROVIDER, on);
        return lm;
    }

    @Test
    public void asksPermissionThenShowsTheRegionAndTheSwitchTurnsItOff() throws Exception {
        NewsActivity news = Host.startApp();
        atMaraba();

        tapDrawer(news, "Minha Região");
        // The first visit shows a rationale dialog whose neutral button leads on to the permission
        // request.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(news.getString(R.string.gps_hi), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        assertArrayEquals(LOCATION, shadowOf(news).getLastRequestedPermission().requestedPermissions);
        shadowOf(news.getApplication()).grantPermissions(LOCATION);
        // Robolectric does not answer the request itself, so both permissions are granted on the
        // shadow and the result, request code 1 with both codes 0 for granted, is passed to the
        // activity directly.
        news.onRequestPermissionsResult(1, LOCATION, new int[]{0, 0});

        assertTrue(Host.waitFor(() -> titles(feed(news)).equals(List.of("Marabá registra cheia do Tocantins acima da média",
                "Operação apreende carga de madeira ilegal no sudeste do Pará")), 10000));
        assertEquals(90, news.getSelectedId());
        // Both the activity and the section adapter must mark id 90 as selected.
        assertEquals(90, news.getTagAdapterNews().getItemSelectedId());

        // The answer counts as the in-app choice: a second visit opens the region, the switch shows on.
        tapDrawer(news, "Home");
        tapDrawer(news, "Minha Região");
        assertTrue(Host.waitFor(() -> news.getSelectedId() == 90 && feed(news).size() == 2, 10000));
        SwitchCompat geo = openSettings(news);
        assertTrue(geo.isChecked());
        geo.performClick();
        // Turning the switch off returns to section 0 with the home feed.
        assertTrue(Host.waitFor(() -> news.getSelectedId() == 0
                && titles(feed(news)).contains("Câmara de Belém aprova novo plano de mobilidade urbana"), 10000));
        assertDisabled(news);
    }

    private static void atMaraba() {
        Location maraba = new Location(GPS_PROVIDER);
        maraba.setLatitude(-5.3686);
        maraba.setLongitude(-49.1179);
        maraba.setTime(System.currentTimeMillis());
        // The fix is placed as the provider's last known location, with GPS enabled.
        gps(true).setLastKnownLocation(GPS_PROVIDER, maraba);
    }

    // A denial is no in-app choice: granted later in the system settings, the region opens.
    @Test
    public void deniedThenGrantedInTheSystemSettingsShowsTheRegion() throws Exception {
        NewsActivity news = Host.startApp();
        atMaraba();
        tapDrawer(news, "Minha Região");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        // Both permissions denied (-1); the next visit shows a dialog whose button offers
        // permission and opens the app details settings.
        news.onRequestPermissionsResult(1, LOCATION, new int[]{-1, -1});
        tapDrawer(news, "Minha Região");
        Button allow = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(news.getString(R.string.gps_permission), allow.getText().toString());
        // Older started intents are cleared, so the next one read belongs to the settings button.
        shadowOf(news).clearNextStartedActivities();
        allow.performClick();
        settle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(news).getNextStartedActivity().getAction());
        // Granting the permissions, with no result callback, is enough for the next visit to open
        // the region.
        shadowOf(news.getApplication()).grantPermissions(LOCATION);
        tapDrawer(news, "Minha Região");
        assertTrue(Host.waitFor(() -> news.getSelectedId() == 90 && feed(news).size() == 2, 10000));
    }

    private static SwitchCompat openSettings(NewsActivity news) {
        ((DrawerLayout) news.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        settle();
        return news.findViewById(R.id.geo_switch);
    }

    // With the switch off, "Minha Região" tells so and stays closed.
    private static void assertDisabled(NewsActivity news) throws Exception {
        // GPS is on and permission is kept, so the dialog can only come from the switch being off.
        gps(true);
        tapDrawer(news, "Minha Região");
        assertEquals(news.getString(R.string.gps_manually_disabled), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, news.getSelectedId());
    }

    @Test
    public void withoutAFixOrWithGpsOffAsksForGps() throws Exception {
        // Permission is granted before start, so no dialog appears: with GPS on but no last known
        // location, and then with GPS off, the entry shows the gps_req toast and selects nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        NewsActivity news = Host.startApp();
        gps(true);
        tapDrawer(news, "Minha Região");
        assertEquals(news.getString(R.string.gps_req), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        gps(false);
        tapDrawer(news, "Minha Região");
        assertEquals(news.getString(R.string.gps_req), ShadowToast.getTextOfLatestToast());
        assertEquals(0, news.getSelectedId());
        // Permission granted outside the app: the switch turned on, then off, still closes the region.
        SwitchCompat geo = openSettings(news);
        geo.performClick();
        // The switch goes on, then off; the region stays closed even though permission was granted
        // outside the app.
        geo.performClick();
        assertDisabled(news);
    }
}
