/*
 * Runs the app's start chain once and records each screen it passes. The screen that AppHost.next
 * returns after the previous one is dumped as visible text to standard output and drawn into a
 * numbered PNG. The EULA and privacy screens are passed by ticking cb_accept before pressing
 * btn_accept. The main screen is captured only once handbook.json exists under AppHost.geotrail.
 */
package ru.caltarel.geotrail

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host: `mvn -B test -Dtest=HostStart`. Launches SplashActivity from the
 * manifest on a fresh install, walks the start chain (accepting the EULA and the privacy policy),
 * prints every screen it reaches and saves a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HostStart {

    /**
     * The path is relative to the working directory and is created when the test instance is
     * built.
     */
    private val screens = File("target/screens").apply { mkdirs() }

    @Test
    fun start() {
        AppHost.freshInstall()
        val splash = AppHost.launch(SplashActivity::class.java)
        show(1, splash)
        val eula = AppHost.next(splash)
        show(2, eula)
        eula.findViewById<CheckBox>(R.id.cb_accept).isChecked = true
        eula.findViewById<MaterialButton>(R.id.btn_accept).performClick()
        val privacy = AppHost.next(eula)
        show(3, privacy)
        privacy.findViewById<CheckBox>(R.id.cb_accept).isChecked = true
        privacy.findViewById<MaterialButton>(R.id.btn_accept).performClick()
        val main = AppHost.next(privacy)
        // Waiting for the handbook file means the last screenshot shows the main screen after that
        // data has been written.
        AppHost.runUntil { File(AppHost.geotrail, "BD/handbook.json").exists() }
        show(4, main)
    }

    private fun show(step: Int, activity: Activity) {
        val root = activity.window.decorView
        println("== screen $step: ${activity.javaClass.name}  title: ${activity.title}")
        texts(root).forEach { println("   " + it.replace('\n', ' ').take(100)) }
        val png = File(screens, "$step-${activity.javaClass.simpleName}.png")
        // createBitmap rejects a zero width or height, so an unmeasured decor view still yields a
        // 1 × 1 image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved ${png.path}")
    }

    /**
     * Collects non-blank text depth-first in child order. An invisible or gone view prunes its
     * whole subtree. Buttons count because they are TextViews.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
