/*
 * Renders one page of the digital edition for a look by hand and asserts nothing. The page is
 * blank and A4-sized, 595 x 842, stored for edition "20240610" as "1.pdf"; NATIVE graphics mode
 * makes the window drawing produce real pixels for the saved image. The page gets its link boxes
 * before the fragment is built, and the fragment only reads it through its arguments.
 */
package com.maven.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.maven.mavenflip.PdfViewFragment;
import com.maven.mavenflip.R;
import com.maven.mavenflip.downloader.pdf.PdfFileUtil;
import com.maven.mavenflip.model.Link;
import com.maven.mavenflip.model.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// Hosts a page of the digital edition (README: the PDF page example): writes a one-page PDF where
// PdfFileUtil looks for it, shows it in PdfViewFragment inside a plain FragmentActivity with the
// Page argument (two links), prints what loaded and what was drawn, writes target/pdf-page.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfExample {

    @Test
    public void show() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        Page page = new Page();
        page.setEd("20240610");
        page.setPdf("1.pdf");
        page.setWidth(595);
        page.setHeight(842);
        // link takes x, y, width, height: this box spans 40..555 across and 60..180 down in page
        // units; the next spans 40..290 and 620..780.
        page.getLinks().add(link(40, 60, 515, 120, "http://localhost:8089/edicao/20240610.html"));
        page.getLinks().add(link(40, 620, 250, 160, "http://localhost:8089/pages/assine.html"));
        File pdf = new File(PdfFileUtil.getPdfPath(activity, page.getPdf(), page.getEd()));
        pdf.getParentFile().mkdirs();
        // The PDF's MediaBox is built from the Page's own size, so page units and PDF units agree.
        Files.write(pdf.toPath(), onePagePdf(page.getWidth(), page.getHeight()));

        Bundle args = new Bundle();
        args.putSerializable("page", page);
        PdfViewFragment fragment = new PdfViewFragment();
        fragment.setArguments(args);
        // The listener only prints, so taps made while looking show on the console.
        fragment.setProperties(new PdfViewFragment.OnPdfReaderListener() {
            @Override
            public void onTap() {
                System.out.println("tap");
            }

            @Override
            public void onLongTap() {
                System.out.println("long tap");
            }
        }, false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling lets the fragment's first load finish before its state is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Loaded means neither the spinner nor the message is visible.
        boolean shown = fragment.getProgress().getVisibility() == View.GONE
                && fragment.requireView().findViewById(R.id.pdfViewMessage).getVisibility() == View.GONE;
        System.out.println((shown ? "Loaded: " : "Not loaded: ") + pdf);

        View root = activity.getWindow().getDecorView();
        // A bitmap the size of the decor view holds the whole window, not only the fragment.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        System.out.println("Link boxes drawn (view pixels):");
        // getLinksRect is checked for null on each pass, so nothing is listed when no boxes exist;
        // each box is printed beside the href of the link at the same index.
        for (int i = 0; fragment.getLinksRect() != null && i < fragment.getLinksRect().size(); i++) {
            System.out.println("  " + fragment.getLinksRect().get(i).toShortString() + " -> " + page.getLinks().get(i).getHref());
        }
        // The path is relative to the working directory of the test run.
        File png = new File("target/pdf-page.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static Link link(int x, int y, int width, int height, String href) {
        Link link = new Link();
        link.setX(x);
        link.setY(y);
        link.setWidth(width);
        link.setHeight(height);
        link.setHref(href);
        return link;
    }

    // A PDF with one empty page of the given size (catalog, page tree, page, cross-reference table).
    private static byte[] onePagePdf(int width, int height) {
        // Three objects: the catalog pointing at the page tree, the tree with one kid, and the
        // page whose MediaBox carries the size.
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 " + width + " " + height + "]>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The table opens with the free entry for object 0; each object then adds a line holding
        // its offset, zero-padded to ten digits.
        StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // The offset is the length of pdf before the object is appended: the header
            // "%PDF-1.4\n" has 9 characters, so object 1 is at 0000000009.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj").append(objects[i]).append(" endobj\n");
        }
        // startxref must name where "xref" begins, which is the length of the body before the
        // table is appended.
        int start = pdf.length();
        pdf.append(xref).append("trailer<</Size 4/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        // One byte per character keeps the counted offsets true as byte offsets.
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
