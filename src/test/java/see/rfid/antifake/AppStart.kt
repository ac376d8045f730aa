package see.rfid.antifake

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The start command (see README): starts the app as Android does — the Application from the manifest, then the
 * launcher activity, then the activity it starts — prints the texts on screen and saves target/app-start.png.
 * Not a test (its name does not end in Test): run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        val launch = checkNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName)) { "no launcher activity" }
        var screen = Robolectric.buildActivity(activityClass(launch), launch).setup().get()
        println("launcher: ${screen.javaClass.name}")
        val next = settle(seconds = 10) { shadowOf(app).nextStartedActivity }
        if (next != null) {
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get()
            settle(seconds = 3) { null }
        }
        println("screen: ${screen.javaClass.name}")
        val texts = mutableListOf<String>()
        collectTexts(screen.window.decorView, texts)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { collectTexts(it.window!!.decorView, texts) }
        texts.forEach { println("  text: $it") }
        ShadowToast.getTextOfLatestToast()?.let { println("  toast: $it") }

        val root = screen.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/app-start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${png.absolutePath} (${root.width}x${root.height})")
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(intent: Intent) = Class.forName(intent.component!!.className) as Class<out Activity>

    /** Runs the main looper (clock and real time, for background work) until [done] gives a value or time is up. */
    private fun <T> settle(seconds: Int, done: () -> T?): T? {
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            done()?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView) {
            val text = view.text?.toString().orEmpty()
            val hint = view.hint?.toString().orEmpty()
            if (text.isNotBlank()) out += text else if (view is EditText && hint.isNotBlank()) out += "[$hint]"
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }
}
