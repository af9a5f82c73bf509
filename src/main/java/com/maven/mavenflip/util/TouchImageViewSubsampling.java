/*
 * Draws clickable-item overlays on top of a subsampled zoomable page image, for up to two
 * side-by-side pages. Each draw, for each page, outlines every gallery, video, sound and link area
 * and puts an icon in its top-left corner. Item rectangles are converted from image coordinates to
 * view coordinates with sourceToViewRect. The page, the optional second page and the layer flag
 * are set from outside and read on every draw; setLayer forces a redraw. When the image becomes
 * ready, a registered listener receives the first page.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Gallery;
import com.maven.mavenflip.model.Link;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.Sound;
import com.maven.mavenflip.model.Video;
import com.maven.mavenflip.view.activity.ViewActivity;

/**
 * A SubsamplingScaleImageView that draws the page's galleries, videos, sounds and links over the image.
 */

public class TouchImageViewSubsampling extends SubsamplingScaleImageView {

    /**
     * Upper bound, in view pixels, for the side of the square icon drawn in each item's corner.
     */
    public static final int DIAMETRO_MAX = 500;
    static final int CLICK = 3;
    private Context context;

    private OnImageReadyListener mListener;
    /**
     * When false, onDraw draws only the image and skips every overlay; it starts true.
     */
    private boolean layer = true;

    private Page page;

    /**
     * Optional right-hand page; its items are drawn after the first page's items.
     */
    private Page page2;

    public TouchImageViewSubsampling(Context context) {
        super(context);
        this.context = context;

        // The two-argument constructor leaves the listener at its default of null too, so
        // onImageReady only notifies after setImagereadyListener is called.
        mListener = null;
    }

    public TouchImageViewSubsampling(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Only stores the page and does not call invalidate; the new overlays appear on the next draw.
     */
    public void setPage(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so every overlay below lands on top of it.
        super.onDraw(canvas);

        Page pageDraw;
        int widthPage = 0;

        // The second page's items are shifted right by the first page's width
        for (int i = 0; i < 2; i++) {

            if (i == 0) {
                pageDraw = page;
                widthPage = 0;
            } else {
                pageDraw = page2;
                if (page != null) {
                    // If page is null, widthPage keeps the 0 from the first pass. Example: a first
                    // page 800 wide gives an offset of 800 for every page2 item.
                    widthPage = page.getWidth();
                }
            }

            // Each pass is skipped when its page is missing or the layer flag is off.
            if (pageDraw != null && layer) {

                try {
                    //Tenho que fazer uma validação aqui para nao entrar na verificação de links
                    if (pageDraw.isAdVirtualPage()) {
                        // An ad page has no items of its own; the second page's are still drawn.
                        continue;
                    }

                    // One stroke paint per page, 2 pixels wide, anti-aliased and colored from a
                    // resource, is shared by the outlines of every item type.
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(2);
                    RectF oval = new RectF();
                    paint.setStyle(Paint.Style.STROKE);
                    int cor = context.getResources().getColor(R.color.link_border_color);
                    paint.setColor(cor);

                    // Draw the rect :

                    int alturagaleria;
                    for (Gallery galeria : pageDraw.getGalleries()) {

                        // Each item has its own try/catch, so one bad item is logged and the rest
                        // of the page still draws.
                        try {
                            // The source rectangle, built with the page offset, is mapped to view
                            // coordinates, so the outline follows the current zoom and pan.
                            RectF rect = sourceToViewRect(galeria.getRectF(1, widthPage));


                            canvas.drawRect(rect, paint);
                            // The icon is a square as tall as the area but capped. Example: an
                            // area 120 high gets a 120x120 icon; one 900 high gets 500x500.
                            if (rect.height() < DIAMETRO_MAX) {
                                alturagaleria = (int) rect.height();
                            } else {
                                alturagaleria = DIAMETRO_MAX;

                            }
                            RectF rectImg = new RectF(rect.left, rect.top, (rect.left + alturagaleria), (rect.top + alturagaleria));
                            if (galeria.getIcon().isEmpty()) {
                                // Default icons come from fields of the hosting activity, so the
                                // view's context must be a ViewActivity; otherwise the cast throws
                                // and the per-item catch logs it.
                                canvas.drawBitmap(((ViewActivity) context).btGaleria, null, rectImg, new Paint());
                            } else {
                                // A custom icon is read from a per-page folder (cd, then ed, then
                                // a folder for each item type) under a file named by the icon
                                // string's hashCode. decodeFile returns null when the file is
                                // missing or unreadable, and then nothing is drawn.
                                Bitmap mBitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + pageDraw.getCd() + "/" + pageDraw.getEd() + "/icong/" + galeria.getIcon().hashCode());
                                if (mBitmap != null) {
                                    canvas.drawBitmap(mBitmap, null, rectImg, new Paint());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                            System.out.println("mavenflip - Erro ao colocar galeria na pagina");
                        }
                    }

                    int alturavideo;
                    // Videos follow the same outline-plus-icon steps as galleries, using their own
                    // default icon and folder.
                    for (Video video : pageDraw.getVideos()) {
                        try {
                            RectF rect = sourceToViewRect(video.getRectF(1, widthPage));
                            if (rect == null) {
                                continue;
                            }
                            canvas.drawRect(rect, paint);

                            if (rect.height() < DIAMETRO_MAX) {
                                alturavideo = (int) rect.height();
                            } else {
                                alturavideo = DIAMETRO_MAX;

                            }
                            RectF rectImg = new RectF(rect.left, rect.top, (rect.left + alturavideo), (rect.top + alturavideo));
                            if (video.getIcon().isEmpty()) {
                                canvas.drawBitmap(((ViewActivity) context).btPlay, null, rectImg, new Paint());
                            } else {
                                Bitmap mBitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + pageDraw.getCd() + "/" + pageDraw.getEd() + "/iconv/" + video.getIcon().hashCode());
                                if (mBitmap != null) {
                                    canvas.drawBitmap(mBitmap, null, rectImg, new Paint());
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                            System.out.println("mavenflip - Erro ao colocar videos na pagina");
                        }

                    }

                    int altura;
                    // Draw the rect :
                    for (Sound sound : pageDraw.getSounds()) {
                        try {
                            RectF rect = sourceToViewRect(sound.getRectF(1, widthPage));

                            canvas.drawRect(rect, paint);


                            if (rect.height() < DIAMETRO_MAX) {
                                altura = (int) rect.height();
                            } else {
                                altura = DIAMETRO_MAX;
                            }
                            RectF rectImg = new RectF(rect.left, rect.top, (rect.left + altura), (rect.top + altura));
                            if (sound.getIcon().isEmpty()) {
                                canvas.drawBitmap(((ViewActivity) context).btAudio, null, rectImg, new Paint());
                            } else {
                                Bitmap mBitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + pageDraw.getCd() + "/" + pageDraw.getEd() + "/icons/" + sound.getIcon().hashCode());
                                if (mBitmap != null) {
                                    canvas.drawBitmap(mBitmap, null, rectImg, new Paint());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                            System.out.println("mavenflip - Erro ao colocar sons na pagina");
                        }
                    }


                    for (Link link : pageDraw.getLinks()) {
                        try {
                            RectF rect = sourceToViewRect(link.getRectF(1, widthPage));
                            if (rect == null) {
                                continue;
                            }

                            // Unlike the other item types, a link's outline is drawn only when
                            // this boolean resource is true.
                            if (getResources().getBoolean(R.bool.bordaLinkEdicao)) {
                                canvas.drawRect(rect, paint);
                            }

                            if (rect.height() < DIAMETRO_MAX) {
                                altura = (int) rect.height();
                            } else {
                                altura = DIAMETRO_MAX;

                            }

                            RectF rectImg = new RectF(rect.left, rect.top, (rect.left + altura), (rect.top + altura));

                            // A custom icon takes the place of the default one: both the success
                            // path and the failure path continue to the next link.
                            if (!link.getIcon().isEmpty()) {
                                try {
                                    Bitmap mBitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + pageDraw.getCd() + "/" + pageDraw.getEd() + "/iconl/" + link.getIcon().hashCode());

                                    if (mBitmap != null) {
                                        canvas.drawBitmap(mBitmap, null, rectImg, new Paint());
                                    }
                                    continue;
                                } catch (Exception e) {
                                    Log.e("ICON COM ERRO", context.getFilesDir() + "/" + pageDraw.getCd() + "/" + pageDraw.getEd() + "/iconl/" + link.getIcon().hashCode());
                                    continue;
                                }
                            }

                            //Verificando tipo do link
                            if (link.getType() != null && link.getType().equals("V")) {
                                canvas.drawBitmap(((ViewActivity) context).btVejaMais, null, rectImg, new Paint());
                            } else if (!getResources().getString(R.string.iconLink).equalsIgnoreCase("false")) {
                                canvas.drawBitmap(((ViewActivity) context).btLink, null, rectImg, new Paint());
                            }

                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                            System.out.println("mavenflip - Erro ao colocar links na pagina");
                        }
                    }

                } catch (Exception ex) {
                    // getMessage can be null, so it is only logged when present; the stack trace
                    // is printed either way.
                    if (ex.getMessage() != null) {
                        Log.e("Erro", ex.getMessage());
                    }
                    ex.printStackTrace(System.out);
                }
            }
        }
    }

    public boolean isLayer() {
        return layer;
    }

    public void setLayer(boolean layer) {
        // invalidate triggers onDraw, so toggling the flag shows or hides the overlays at once.
        this.layer = layer;
        this.invalidate();
    }

    public Page getPage2() {
        return page2;
    }

    /**
     * Like setPage, this does not redraw by itself.
     */
    public void setPage2(Page page2) {
        this.page2 = page2;
    }

    @Override
    protected void onImageReady() {
        // The base class is informed first, then the listener gets only the first page, never
        // page2.
        super.onImageReady();
        if (mListener != null) {
            mListener.onImageReady(getPage());
        }
    }

    public void setImagereadyListener(OnImageReadyListener listener) {
        mListener = listener;
    }

    public interface OnImageReadyListener {

        void onImageReady(Page page);

    }
}
