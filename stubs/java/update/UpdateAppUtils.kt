// Stand-in for UpdateAppUtils: update() shows an AlertDialog (title, content) over the current activity;
// its positive button downloads apkUrl with HttpURLConnection on a background thread into the app's
// files dir, named by the url's fileName parameter (else update.apk); the file appears once complete.
package update

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import java.io.File
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlin.concurrent.thread
import model.UpdateConfig

object UpdateAppUtils {
    private lateinit var context: Context
    private var current = WeakReference<Activity>(null)
    private var apkUrl = ""
    private var title = ""
    private var content = ""

    /** Remembers the app and follows which activity is resumed (the dialog's host). */
    fun init(context: Context) {
        this.context = context.applicationContext
        (this.context as Application).registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { current = WeakReference(activity) }
            override fun onActivityCreated(activity: Activity, state: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun getInstance() = this

    fun apkUrl(url: String) = apply { apkUrl = url }

    fun updateTitle(title: String) = apply { this.title = title }

    fun updateContent(content: String) = apply { this.content = content }

    /** Only downloading is offered (see UpdateConfig), so the settings change nothing here. */
    fun updateConfig(@Suppress("UNUSED_PARAMETER") config: UpdateConfig) = this

    /** Call on the main thread while an activity is resumed. */
    fun update() {
        val url = apkUrl
        AlertDialog.Builder(current.get() ?: error("No resumed activity"))
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton("立即更新") { _, _ -> download(url) }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun download(url: String) = thread(name = "update-download") {
        val name = Uri.parse(url).getQueryParameter("fileName")?.takeIf { it.isNotEmpty() } ?: "update.apk"
        val target = File(context.filesDir, name)
        val part = File(context.filesDir, "$name.part")
        try {
            // As a phone's client does, non-ASCII characters in the url are percent-encoded.
            val connection = URL(URI(url).toASCIIString()).openConnection() as HttpURLConnection
            try {
                if (connection.responseCode !in 200..299) error("HTTP ${connection.responseCode} for $url")
                connection.inputStream.use { input -> part.outputStream().use { input.copyTo(it) } }
            } finally {
                connection.disconnect()
            }
            if (!part.renameTo(target)) error("Cannot move $part to $target")
        } catch (e: Exception) {
            part.delete()
            Log.e("UpdateAppUtils", "Download failed", e)
        }
    }
}
