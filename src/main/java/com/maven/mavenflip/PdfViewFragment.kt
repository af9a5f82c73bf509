/*
 * Shows one stored PDF page in a PDFView, draws its link boxes on top, and sends each tap either
 * to a link's URL or to the listener. onResume calls loadPdf, which reads the Page from the
 * arguments, opens the file and sets up the viewer callbacks. The onDraw callback scales the
 * page's links into drawing coordinates and stores them in linksRect. Tap handling reads those
 * boxes back through withInLink. setProperties must run before any tap or long press, because
 * those handlers use callback. A missing file is retried after three seconds; other failures show
 * the message view.
 */
package com.maven.mavenflip

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.maven.mavenflip.downloader.pdf.PdfFileUtil
import com.maven.mavenflip.model.Link
import com.maven.mavenflip.model.Page

import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.Timer
import kotlin.concurrent.schedule

class PdfViewFragment : Fragment() {

    /**
     * These lookups need the inflated view and throw if used before onCreateView or after the
     * view is gone. Each use looks in the current view, so a recreated view is the one loaded.
     */
    private val pdfView: PDFView get() =
        view!!.findViewById<PDFView>(R.id.readerPdfView)

    val progress:ProgressBar get() =
        view!!.findViewById<ProgressBar>(R.id.pdfViewProgress)

    private val txtMessage: TextView get() =
        view!!.findViewById<TextView>(R.id.pdfViewMessage)

    /**
     * Set only by setProperties; a tap or long press before that throws, since the property is
     * lateinit.
     */
    internal lateinit var callback: OnPdfReaderListener
    /**
     * Read only when a load completes, so a change takes effect on the next loadPdf.
     */
    var nightMode = false
    /**
     * Gap between the view height and the drawn page height when the view is taller than the page,
     * otherwise 0; written on each draw of a page that has links.
     */
    var diffHeight: Float? = null
    /**
     * Link boxes in drawing coordinates, in the same order as page.links, so an index maps back to
     * its link; null until a page with links is drawn.
     */
    var linksRect: ArrayList<RectF>? = null

    fun setProperties(callback: OnPdfReaderListener, nightMode: Boolean) {
        this.callback = callback
        this.nightMode = nightMode
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pdf_view, container, false)
    }

    override fun onResume() {
        super.onResume()
        loadPdf()
    }

    /**
     * Builds a new list on every draw, so only the last drawn boxes are kept. For example, a link
     * at x=100 with width 50 and factorX=2 spans 200 to 300.
     */
    private fun setLinks(canvas: Canvas, links: List<Link>, factorX: Float, factorY: Float) {
        linksRect = arrayListOf()

        links.forEach { link ->
            val paint = Paint().apply {
                isAntiAlias = true
                strokeWidth = 2F
                style = Paint.Style.STROKE
            }

            // Color ints are signed ARGB, so this is true only when the fill color is nonzero and
            // its alpha byte is below 0x80.
            if (ContextCompat.getColor(context!!, R.color.fill_border_color) > 0) {
                paint.style = Paint.Style.FILL_AND_STROKE
                paint.color = ContextCompat.getColor(context!!, R.color.fill_border_color)
            } else {
                paint.style = Paint.Style.STROKE
                paint.color = ContextCompat.getColor(context!!, R.color.link_border_color)
            }

            val x = link.x * factorX
            val y = link.y * factorY
            val left = x
            val top = y
            val right = link.width * factorX + x
            val bottom = link.height * factorY + top
            val rectF = RectF(left, top, right, bottom)
            canvas.drawRect(rectF, paint)
            linksRect!!.add(rectF)
        }
    }

    /**
     * Subtracts the viewer's current offsets to turn a tap in view coordinates into drawing
     * coordinates; with x=50 and currentXOffset=-200, the test uses 250. Edges count as inside,
     * and the first matching index wins.
     */
    fun withInLink(x: Float, y: Float): Int? {
        if (linksRect != null) {
            val curX = x - pdfView.currentXOffset
            val curY = y - pdfView.currentYOffset
            for ((index, rectF) in linksRect!!.withIndex()) {
                if (curX >= rectF.left && curX <= rectF.right && curY >= rectF.top && curY <= rectF.bottom) {
                    return index
                }
            }
        }
        return null
    }

    /** The page can't be shown: the message in place of the spinner. */
    private fun showMessage() {
        txtMessage.visibility = View.VISIBLE
        txtMessage.bringToFront()
        progress.visibility = View.GONE
    }

    interface OnPdfReaderListener {
        fun onLongTap()
        fun onTap()
    }

    /**
     * Throws if the arguments hold no "page". Each call resets the view to the spinner before
     * loading.
     */
    internal fun loadPdf() {
        this@PdfViewFragment.let {frag ->

            val page: Page = frag.arguments!!.getSerializable("page") as Page

            val path = PdfFileUtil.getPdfPath(frag.context, page.pdf, page.ed)

            txtMessage.visibility =View.GONE
            progress.visibility = View.VISIBLE
            progress.bringToFront()

            try {
                pdfView.maxZoom = 10F
                pdfView.fromStream(FileInputStream(path))
                    .onDraw { canvas: Canvas, pageWidth: Float, pageHeight: Float, _: Int ->
                        if (page.links.size > 0) {
                            var factorX = 0f
                            var factorY = 0f
                            // When the view is taller than the drawn page, the zoom is divided
                            // out. For example, pageWidth 1000, zoom 2 and page.width 500 give
                            // factorX 1.
                            if (frag.pdfView.height > pageHeight) {
                                factorX = pageWidth / frag.pdfView.zoom / page.width
                                factorY = pageHeight / frag.pdfView.zoom / page.height
                                diffHeight = frag.pdfView.height - pageHeight
                            } else {
                                factorX = pageWidth / page.width
                                factorY = pageHeight / page.height
                                diffHeight = 0f
                            }
                            setLinks(canvas, page.links, factorX, factorY)
                        }
                    }
                    .onLongPress { e: MotionEvent? ->
                        callback.onLongTap()
                    }
                    .onTap { e: MotionEvent ->
                        val x = e.x
                        val y = e.y
                        val link = withInLink(x, y)
                        if (link == null) {
                            callback.onTap()
                        } else {
                            // The index from withInLink matches page.links, because setLinks
                            // appends the boxes in that order.
                            val urlToLoad = page.links[link].href
                            val myIntent = Intent("android.intent.action.VIEW",
                                Uri.parse(urlToLoad))
                            frag.context?.startActivity(myIntent)
                        }
                        // Returning true marks the tap as handled.
                        true
                    }
                    .onError(OnErrorListener { t ->
                        Log.e("Debug", "PdfViewFragment::loadPdf::onError::${t.message} pathfile=$path")
                        showMessage()
                    })
                    .onLoad(OnLoadCompleteListener {
                        // The page is shown, so the spinner goes away and night mode is applied to
                        // the loaded document.
                        progress.visibility = View.GONE
                        txtMessage.visibility = View.GONE
                        frag.pdfView.setNightMode(nightMode)
                        Log.d("Debug", "PdfViewFragment::onLoad::$path")
                    })
                    .load()
            } catch (ex1: FileNotFoundException) {
                Log.e("Debug", "PdfViewFragment::loadPdf::FileNotFoundException::${ex1.message} pathfile=$path")
                // Each missing-file failure schedules another try three seconds later, with no
                // limit. If the fragment has no activity by then, the retry does nothing.
                val timer = Timer("timerLoadPdf", false)
                // retry once the file may have been written
                timer.schedule(3000) {
                    frag.activity?.runOnUiThread { frag.loadPdf() }
                }
            } catch (ex: Exception) {
                Log.e("Debug", "PdfViewFragment::loadPdf::error::${ex.message} pathfile=$path")
                showMessage()
                Crashlytics.logException(ex)
            }
        }
    }
}
