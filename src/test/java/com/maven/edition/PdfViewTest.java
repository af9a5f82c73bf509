/*
 * Hosts PdfViewFragment in a bare FragmentActivity on a one-page PDF written where PdfFileUtil
 * looks for "p1.pdf" of edition "ed1", with a Page argument carrying one link box. The tests check
 * that the box is scaled from page units to view pixels and that taps reach either the link or the
 * listener, that a file written after the fragment starts still loads, that an unreadable file
 * shows the message and hides the spinner, and that a detached and reattached fragment loads into
 * its new view. write and host can run in either order, which is how the missing-file case is
 * made.
 */
package com.maven.edition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.fragment.app.FragmentActivity;

import com.maven.host.Host;
import com.maven.mavenflip.PdfViewFragment;
import com.maven.mavenflip.R;
import com.maven.mavenflip.downloader.pdf.PdfFileUtil;
import com.maven.mavenflip.model.Link;
import com.maven.mavenflip.model.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PdfViewTest {

    // One 100 x 200 page.
    static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>> endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>> endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 100 200]>> endobj\n"
            + "xref\n0 4\n0000000000 65535 f \n0000000009 00000 n \n0000000053 00000 n \n0000000103 00000 n \n"
            + "trailer<</Size 4/Root 1 0 R>>\nstartxref\n167\n%%EOF\n";

    /**
     * JUnit builds a new instance for each test method, so the activity, the tap counters and the
     * page start fresh in every test.
     */
    final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    /**
     * taps[0] counts onTap calls and taps[1] onLongTap calls.
     */
    final int[] taps = new int[2];
    final Page page = new Page();
    PdfViewFragment fragment;

    @Test
    public void drawsLinkBoxesAndRoutesTaps() throws Exception {
        write(PDF);
        host();
        View pdf = fragment.requireView().findViewById(R.id.readerPdfView);
        assertEquals(View.GONE, fragment.getProgress().getVisibility());
        pdf.draw(new Canvas(Bitmap.createBitmap(pdf.getWidth(), pdf.getHeight(), Bitmap.Config.ARGB_8888)));
        // fx and fy map page units to view pixels: the page is 100 by 200, so a view of 400 x 800
        // would give fx = fy = 4.
        float fx = pdf.getWidth() / 100f, fy = pdf.getHeight() / 200f;
        // The link at x 10, y 20, 30 wide and 40 tall spans 10..40 across and 20..60 down in page
        // units, so its box is those edges scaled by fx and fy.
        assertEquals(new RectF(10 * fx, 20 * fy, 40 * fx, 60 * fy), fragment.getLinksRect().get(0));

        // Page point 25, 40 lies inside the link box, so this tap must start a view intent for the
        // link's href instead of reaching onTap.
        touch(pdf, MotionEvent.ACTION_DOWN, 25 * fx, 40 * fy);
        touch(pdf, MotionEvent.ACTION_UP, 25 * fx, 40 * fy);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://localhost:8089/edicao/20240610.html", view.getDataString());
        // Page point 80, 150 lies outside the box: the first press and release is a plain tap, and
        // the second press is held past the long-press timeout, plus 100 ms, to make a long tap.
        touch(pdf, MotionEvent.ACTION_DOWN, 80 * fx, 150 * fy);
        touch(pdf, MotionEvent.ACTION_UP, 80 * fx, 150 * fy);
        touch(pdf, MotionEvent.ACTION_DOWN, 80 * fx, 150 * fy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertEquals(1, taps[0]);
        assertEquals(1, taps[1]);
    }

    // A missing file is tried again 3 s later: once written, it loads.
    @Test
    public void missingFileIsRetried() throws Exception {
        host();
        write(PDF);
        // Right after host the spinner still shows, as the file was missing when loading first
        // ran; up to 6 s covers the retry.
        assertEquals(View.VISIBLE, fragment.getProgress().getVisibility());
        assertTrue(Host.waitFor(() -> fragment.getProgress().getVisibility() == View.GONE, 6000));
    }

    // An unreadable file says so instead of spinning on.
    @Test
    public void unreadableFileShowsTheMessage() throws Exception {
        // Text without a PDF header gives a file that exists but cannot be opened as a PDF.
        write("not a pdf");
        host();
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.pdfViewMessage).getVisibility());
        assertEquals(View.GONE, fragment.getProgress().getVisibility());
    }

    // A view made again (as a pager does) is the one that loads on resume.
    @Test
    public void recreatedViewLoadsThePage() throws Exception {
        write(PDF);
        host();
        // Detaching and attaching with commitNow tears down and rebuilds the fragment's view while
        // the fragment object stays; idling then lets resume run on the new view.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.pdfViewProgress).getVisibility());
    }

    void write(String content) throws Exception {
        // Same page file and edition names that host puts on the Page, so the fragment finds this
        // file; parent folders are created first.
        File file = new File(PdfFileUtil.getPdfPath(activity, "p1.pdf", "ed1"));
        file.getParentFile().mkdirs();
        // ISO-8859-1 writes one byte per character, so the xref offsets in PDF, counted in
        // characters, stay right as byte offsets.
        Files.write(file.toPath(), content.getBytes("ISO-8859-1"));
    }

    void host() {
        page.setWidth(100);
        page.setHeight(200);
        page.setPdf("p1.pdf");
        page.setEd("ed1");
        Link link = new Link();
        link.setX(10);
        link.setY(20);
        link.setWidth(30);
        link.setHeight(40);
        link.setHref("http://localhost:8089/edicao/20240610.html");
        // host adds its link to the shared page on each call; every test calls it once, so the
        // page holds one link.
        page.getLinks().add(link);
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment = new PdfViewFragment();
        fragment.setArguments(args);
        fragment.setProperties(new PdfViewFragment.OnPdfReaderListener() {
            public void onTap() {
                taps[0]++;
            }

            public void onLongTap() {
                taps[1]++;
            }
        }, false);
        // The fragment goes into the activity's content view and commitNow attaches it at once;
        // idling then runs work posted by its start, such as the first load.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both downTime and eventTime are now, with no meta state, which is enough for the view to
        // tell press from release.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
