/*
 * Checks that a url extra on the splash launch opens that page in WebViewActivity exactly once and
 * sets the app's opened-from-push flag, and that a later plain launch clears the flag. It also
 * checks that a device registration id reaches the backend only once and is stored under REG_ID.
 * PushGCMUtil keeps a static field named App, nulled by reflection before and after the test, and
 * the static push flag is reset in finally for the same reason.
 */
package com.maven.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.maven.common.push.PushGCMUtil;
import com.maven.host.Host;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.view.activity.SplashActivity;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushUrlOpensOnceAndADeviceIdIsSentOnce() throws Exception {
        Field cached = PushGCMUtil.class.getDeclaredField("App");
        cached.setAccessible(true);
        // Nulling the static App field means registration starts with no value cached by an
        // earlier test.
        cached.set(null, null);
        try {
            Host.startBackend();
            String url = "http://localhost:8089/pages/sobre.html";
            Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("url", url);
            // follow turns the NewsActivity started by the splash into a live activity.
            NewsActivity news = Host.follow(Robolectric.buildActivity(SplashActivity.class, launch).setup().get(), NewsActivity.class);
            assertEquals(1, opened(news, url));
            assertTrue(MavenFlipApp.OPENAPPFROMPUSH);
            // A second NewsActivity started without the push intent must not reopen the url.
            assertEquals(0, opened(Robolectric.buildActivity(NewsActivity.class).setup().get(), url));
            Robolectric.buildActivity(SplashActivity.class).setup(); // a plain launch
            assertFalse(MavenFlipApp.OPENAPPFROMPUSH);

            String id = "device-" + UUID.randomUUID();
            PushGCMUtil.onDeviceRegisted(id);
            // Sends are counted through log lines; the first registration must produce exactly
            // one.
            assertTrue(Host.waitFor(() -> sent() == 1, 5000));
            assertTrue(new String(new URL("http://localhost:8089/api/registeredDevices").openStream().readAllBytes()).contains(id));
            PushGCMUtil.onDeviceRegisted(id);
            // Registering the same id again must log no second send within a second: waitFor
            // returning false means the count never passed 1.
            assertFalse(Host.waitFor(() -> sent() > 1, 1000));
            assertEquals(id, ((MavenFlipApp) news.getApplication()).getDatasourceWrite().getConfig("REG_ID"));
        } finally {
            MavenFlipApp.OPENAPPFROMPUSH = false;
            cached.set(null, null);
        }
    }

    private static int opened(NewsActivity news, String url) {
        int n = 0;
        // Drains every started intent of the activity, counting those aimed at WebViewActivity
        // with this url; draining means a later call only sees newer intents.
        for (Intent i; (i = shadowOf(news).getNextStartedActivity()) != null; ) {
            n += i.getComponent() != null && i.getComponent().getClassName().equals(WebViewActivity.class.getName()) && url.equals(i.getStringExtra("url")) ? 1 : 0;
        }
        return n;
    }

    private static long sent() {
        // Counts lines under the "maven gcm" tag that begin with the sent message.
        return ShadowLog.getLogsForTag("maven gcm").stream().filter(l -> l.msg.startsWith("registro enviado")).count();
    }
}
