/*
 * Renders every page of a PDF asset to a bitmap and stacks the bitmaps in a vertical scrolling
 * layout. The asset path comes from the extra that start puts in the intent, and without it the
 * activity finishes at once. Any failure while copying or rendering shows a message and leaves on
 * screen the pages already added.
 */
package com.cydavo.car.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity

import com.cydavo.car.helper.showMessege

import java.io.File

/**
 * Shows each page of a PDF from the app's assets.
 */
class PdfViewer : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pages = LinearLayout(this)
        pages.orientation = LinearLayout.VERTICAL
        setContentView(ScrollView(this).apply { addView(pages) })
        val path = intent.getStringExtra(EXTRA_PATH) ?: return finish()
        try {
            // PdfRenderer needs a seekable file, so the asset is copied out first.
            val file = File(cacheDir, "document.pdf")
            // Every document is copied to the same cache file name, which overwrites the previous
            // copy.
            assets.open(path).use { input -> file.outputStream().use { input.copyTo(it) } }
            PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
                for (index in 0 until renderer.pageCount) renderer.openPage(index).use { page ->
                    val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
                    // Pages are transparent where the PDF draws nothing, so the bitmap is filled
                    // white first. The bitmap is twice the page size in both dimensions; for
                    // example, a 612 x 792 page gives a 1224 x 1584 bitmap.
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    pages.addView(ImageView(this).apply { adjustViewBounds = true; setImageBitmap(bitmap) })
                }
            }
        } catch (e: Exception) {
            showMessege(e.localizedMessage ?: path)
        }
    }

    companion object {
        const val EXTRA_PATH = "path"

        fun start(context: Context, assetPath: String) {
            context.startActivity(Intent(context, PdfViewer::class.java).putExtra(EXTRA_PATH, assetPath))
        }
    }
}
