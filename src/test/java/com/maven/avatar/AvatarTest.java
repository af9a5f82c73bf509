package com.maven.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.maven.host.Host;
import com.maven.mavenflip.R;
import com.maven.noticias.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    @Test
    public void pickedImageIsUploadedAndBecomesTheAvatar() throws Exception {
        NewsActivity news = Host.startApp();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 16 x 16 RGB image encoded as JPEG in memory; its bytes are what the resolver hands out
        // for the picked URI.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri picked = Uri.parse("content://media/external/images/1");
        // The supplier builds a new stream on each call, so each of the three deliveries reads the
        // image from its first byte.
        shadowOf(news.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // onActivityResult is looked up on NewsActivity itself and made accessible, so the test
        // can call it as the system would after an image picker returns.
        Method result = NewsActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);

        // A visitor has no session: the answer carries a message.
        result.invoke(news, NewsActivity.INTENT_SELECT_IMAGE, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(Host.waitFor(() -> "Sessão inválida. Faça login novamente.".equals(ShadowToast.getTextOfLatestToast()), 10000));

        news.findViewById(R.id.log_container).performClick();
        // A condition that never holds turns waitFor into a plain run of the looper for about 100
        // ms, letting the login dialog come up before it is looked up.
        Host.waitFor(() -> false, 100);
        // The dialog fragment is found under a tag made from the number of its layout id.
        View form = ((DialogFragment) news.getFragmentManager().findFragmentByTag(String.valueOf(R.layout.fragment_login_new))).getView();
        ((EditText) form.findViewById(R.id.login_user)).setText("assinante@example.com");
        ((EditText) form.findViewById(R.id.login_password)).setText("assina123");
        form.findViewById(R.id.login_button).performClick();
        assertTrue(Host.waitFor(() -> news.session.isLoggedIn(), 10000));

        result.invoke(news, NewsActivity.INTENT_SELECT_IMAGE, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(Host.waitFor(() -> news.session.getUserDetails().getAvatar() != null, 10000));
        String avatar = news.session.getUserDetails().getAvatar();
        assertTrue(avatar.matches("http://localhost:8089/avatars/[-\\w]+\\.jpg"));

        // A failed answer (HTTP 500) changes nothing.
        System.setProperty("backend.data", "missing.json");
        try {
            result.invoke(news, NewsActivity.INTENT_SELECT_IMAGE, Activity.RESULT_OK, new Intent().setData(picked));
            // Nothing can be awaited for an unchanged value, so the looper runs for 1.5 s to let
            // the failing upload answer before the avatar is compared.
            Host.waitFor(() -> false, 1500);
            assertEquals(avatar, news.session.getUserDetails().getAvatar());
        } finally {
            // Clearing the property in finally keeps the missing data file from reaching later
            // tests even when an assertion fails.
            System.clearProperty("backend.data");
        }
    }
}
