/*
 * Starts PhotosActivity on three PNG files 10, 20 and 30 pixels wide with position 1, and tells
 * pages apart by the width of the bitmap each shows. It checks that the pager opens on the second
 * picture, moves to the third, and that the home-as-up option is set and its click finishes the
 * activity.
 */
package com.maven.edition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.maven.host.Host;
import com.maven.mavenflip.R;
import com.maven.mavenflip.util.PhotosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    @Test
    public void showsThePictureAtPositionAndPagesThroughTheOthers() throws Exception {
        ArrayList<String> pics = new ArrayList<>();
        // Widths 10, 20 and 30 (all 10 tall) give each file a width of its own, and the paths go
        // into the list in that order.
        for (int width = 10; width <= 30; width += 10) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), width + ".png");
            ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", file);
            pics.add(file.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosActivity.class)
                .putStringArrayListExtra("pics", pics).putExtra("position", 1);
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, intent).setup().get();
        ViewPager pager = photos.findViewById(R.id.pagerGal);
        // Position 1 is the second path, so the picture shown must be 20 wide.
        assertEquals(20, shownWidth(pager));
        pager.setCurrentItem(2, false);
        // A condition already true with no time makes waitFor just idle the looper once, letting
        // the page change settle.
        Host.waitFor(() -> true, 0);
        assertEquals(30, shownWidth(pager));

        assertTrue((photos.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(photos).clickMenuItem(android.R.id.home);
        // Clicking home must finish the activity.
        assertTrue(photos.isFinishing());
    }

    // Width of the picture on the page the pager shows.
    static int shownWidth(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            // The page on screen is the child whose left edge equals the pager's horizontal
            // scroll; -1 comes back if no child lines up.
            if (page.getLeft() == pager.getScrollX()) {
                return ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth();
            }
        }
        return -1;
    }
}
