/*
 * Checks the radio bar inside the news activity: the radio list loads two stations with the first
 * one preselected, and choosing another from the expandable list renames the bar and collapses it.
 * The play button then drives the application's MediaPlayer through play, pause and resume. The
 * player is a private field of MavenFlipApp read by reflection. The stream's media info is
 * registered on ShadowMediaPlayer before playing, so the shadow player can prepare that data
 * source.
 */
package com.maven.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.host.Host;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.noticias.NewsActivity;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    @Test
    public void playsTheChosenRadioAfterASectionWasChosen() throws Exception {
        NewsActivity news = Host.startApp();
        MavenFlipApp app = (MavenFlipApp) news.getApplication();
        RecyclerView radios = news.findViewById(R.id.radio_recycler);
        TextView name = news.findViewById(R.id.tv_radio);
        // The radio list arrives asynchronously; up to 10 s is allowed for the adapter to be set.
        assertTrue(Host.waitFor(() -> radios.getAdapter() != null, 10000));
        assertEquals(2, radios.getAdapter().getItemCount());
        assertEquals("Selecionada: Rádio Notícias FM", name.getText().toString());

        // A section is chosen before the station, so the radio choice is checked after leaving
        // Home.
        Host.tapDrawer(news, "Política");
        ExpandableLayout list = news.findViewById(R.id.radio_layout);
        news.findViewById(R.id.arrow_toggle).performClick();
        assertTrue(list.isExpanded());
        // Row 1 is the second station; choosing it renames the bar and collapses the list.
        Host.tap(radios, 1);
        assertEquals("Selecionada: Rádio Cultura AM", name.getText().toString());
        assertFalse(list.isExpanded());

        DataSource stream = DataSource.toDataSource(app.getRadios().get(1).getUrl());
        // Media info with a 2000 ms duration and no preparation delay, keyed to the second
        // station's url, which play must use.
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(2000, 0));
        ImageView play = news.findViewById(R.id.icon_play);
        play.performClick();
        // Playback starts after the click, so the test waits until the player exists and is
        // playing.
        assertTrue(Host.waitFor(() -> player(app) != null && player(app).isPlaying(), 5000));
        assertEquals(stream, shadowOf(player(app)).getDataSource());
        assertEquals(R.drawable.bt_sound_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        // Pausing takes effect within the click and swaps back to the play icon.
        assertFalse(player(app).isPlaying());
        assertEquals(R.drawable.ic_play_dark, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Played again: the stream resumes and the pause button is back at once.
        play.performClick();
        assertTrue(player(app).isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        // The progress indicator stays hidden on resume.
        assertEquals(View.GONE, news.findViewById(R.id.progress_radio).getVisibility());
    }

    /**
     * Reads the private player field, which stays null until playback starts; a reflection failure
     * becomes an AssertionError so the test fails with its cause.
     */
    private static MediaPlayer player(MavenFlipApp app) {
        try {
            java.lang.reflect.Field f = MavenFlipApp.class.getDeclaredField("player");
            f.setAccessible(true);
            return (MediaPlayer) f.get(app);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
