// Plain stand-in for the PDF renderer (android-pdf-viewer's PDFView, whose pdfium part loads only on a device); it draws no page content.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnLongPressListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a document from a stream, checks that it is a PDF and counts its pages. Once loaded it
 * fills itself white (black in night mode) and hands its canvas and size, as page 0, to the
 * draw listener. A single tap and a long press reach their listeners. It does not zoom or
 * scroll, so zoom stays 1 and the offsets 0.
 */
public class PDFView extends View {

    private static final String TAG = PDFView.class.getSimpleName();

    /* A page object: "/Type /Page", not the "/Type /Pages" tree node */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    private float maxZoom = 3f;
    private float zoom = 1f;
    private float currentXOffset = 0f;
    private float currentYOffset = 0f;
    private boolean nightMode = false;

    /* 0 until a document is loaded */
    private int pageCount = 0;

    private OnDrawListener onDrawListener;
    private OnTapListener onTapListener;
    private OnLongPressListener onLongPressListener;

    private final GestureDetector gestureDetector;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return onTapListener != null && onTapListener.onTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onLongPressListener != null) {
                    onLongPressListener.onLongPress(e);
                }
            }
        });
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public float getZoom() {
        return zoom;
    }

    public float getCurrentXOffset() {
        return currentXOffset;
    }

    public float getCurrentYOffset() {
        return currentYOffset;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0) {
            return;
        }
        canvas.drawColor(nightMode ? Color.BLACK : Color.WHITE);
        if (onDrawListener != null) {
            onDrawListener.onLayerDrawn(canvas, getWidth(), getHeight(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Whole stream as text (one char per byte). Throws IOException when it does not start with
     * "%PDF".
     */
    private static String readPdf(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            String content = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
            if (!content.startsWith("%PDF")) {
                throw new IOException("Not a PDF document");
            }
            return content;
        } finally {
            stream.close();
        }
    }

    /**
     * Number of page objects, and 1 when none is found.
     */
    private static int countPages(String content) {
        int count = 0;
        Matcher matcher = PAGE.matcher(content);
        while (matcher.find()) {
            count++;
        }
        return count == 0 ? 1 : count;
    }

    public class Configurator {
        private final InputStream stream;
        private OnDrawListener onDrawListener;
        private OnTapListener onTapListener;
        private OnLongPressListener onLongPressListener;
        private OnErrorListener onErrorListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator onDraw(OnDrawListener onDrawListener) {
            this.onDrawListener = onDrawListener;
            return this;
        }

        public Configurator onTap(OnTapListener onTapListener) {
            this.onTapListener = onTapListener;
            return this;
        }

        public Configurator onLongPress(OnLongPressListener onLongPressListener) {
            this.onLongPressListener = onLongPressListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        /**
         * Reads the stream on the calling thread and reports the page count to the load listener,
         * or the failure to the error listener.
         */
        public void load() {
            PDFView.this.pageCount = 0;
            PDFView.this.onDrawListener = onDrawListener;
            PDFView.this.onTapListener = onTapListener;
            PDFView.this.onLongPressListener = onLongPressListener;
            try {
                int pages = countPages(readPdf(stream));
                PDFView.this.pageCount = pages;
                invalidate();
                if (onLoadCompleteListener != null) {
                    onLoadCompleteListener.loadComplete(pages);
                }
            } catch (IOException e) {
                invalidate();
                if (onErrorListener != null) {
                    onErrorListener.onError(e);
                } else {
                    Log.e(TAG, "load failed", e);
                }
            }
        }
    }
}
