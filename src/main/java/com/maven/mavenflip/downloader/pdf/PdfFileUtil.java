package com.maven.mavenflip.downloader.pdf;

import android.content.Context;

import java.io.File;

/**
 * Where the downloaded page PDFs live: the app's files dir, one folder per edition (ed).
 */
public class PdfFileUtil {

    /**
     * For ed "123" and pdf "p1.pdf" gives "<filesDir>/123/p1.pdf". Returns null when there is no
     * context (the fragment is detached), so opening the path fails.
     */
    public static String getPdfPath(Context context, String pdf, String ed) {
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), ed + "/" + pdf).getPath();
    }
}
