package com.brirevik.spire

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app in Robolectric, its host here: SpireApplication, then the launcher activity, then
 * each screen the app itself opens. Where a screen waits for the user, the next view id of
 * -Dspire.taps (comma separated) that the screen shows is tapped. Prints every screen it reaches
 * and saves a screenshot of it in target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val taps = ArrayDeque(System.getProperty("spire.taps", "eula_accept_button,welcome_continue_button")
            .split(',').filter { it.isNotBlank() })
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screens = 0
        while (intent != null && screens++ < 20) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className)
                .asSubclass(Activity::class.java), intent).setup().get()
            ShadowLooper.idleMainLooper()
            show(activity, screens)
            intent = shadowOf(activity).nextStartedActivity
            while (intent == null && taps.isNotEmpty()) {
                val id = activity.resources.getIdentifier(taps.removeFirst(), "id", app.packageName)
                val view = if (id != 0) activity.findViewById<View>(id) else null
                if (view?.isShown == true) {
                    println("  tap: ${activity.resources.getResourceEntryName(id)}")
                    view.performClick()
                    ShadowLooper.idleMainLooper()
                    intent = shadowOf(activity).nextStartedActivity
                }
            }
        }
    }

    private fun show(activity: Activity, n: Int) {
        println("Screen $n: ${activity.javaClass.simpleName}")
        val root = activity.window.decorView
        texts(root).forEach { println("  | $it") }
        val file = File("target/screens/$n-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: ${file.path}")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() }?.take(80)
            ?.let { if (view.isClickable) "[$it]" else it })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
