/*
 * Walks the launcher activity's view tree and every still-showing dialog to print their visible
 * texts, then draws the main window and the dialogs into one bitmap. texts() recurses depth-first,
 * so printed order follows child order. The screen is drawn first, then each dialog centred on top
 * of a dim layer.
 */
package com.cydavo.car

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cydavo.car.ui.MainMenu
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command of the README, not a test: starts the manifest's launcher activity under
 * Robolectric as Android would, prints the toolbar title and every text on screen (dialogs
 * included), and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Hidden or gone views are checked first, so a hidden group drops all its descendants. Buttons
     * and edit fields are TextViews, so their text counts too. Blank texts are skipped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Loads the launcher class by name, so any launcher activity works, not only MainMenu. The
        // !! ends the run if the manifest declares none.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launcher.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launcher).setup().get()
        idle()
        // If the launcher is not MainMenu, the safe calls print null instead of failing.
        println("Toolbar title: " + (activity as? MainMenu)?.binding?.appbar?.tvTitle?.text)
        val screen = activity.window.decorView
        println("Screen: " + texts(screen).joinToString(" | "))
        // Keeps only the dialogs that are still showing when the screen is read.
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        dialogs.forEach { println("Dialog: " + texts(it).joinToString(" | ")) }

        // Sized from the laid-out decor view. A zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        for (dialog in dialogs) {
            canvas.drawColor(Color.argb(120, 0, 0, 0))
            canvas.save()
            // Centres each dialog: a 1080-wide screen and a 900-wide dialog give an x offset of
            // 90. The save and restore calls stop the offset carrying over to the next dialog.
            canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        // The relative path resolves against the working directory, and the target folder must
        // already exist.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }
}
