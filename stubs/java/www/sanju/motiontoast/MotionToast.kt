// Stand-in for MotionToast (www.sanju.motiontoast): shows "$title: $message" as an Android Toast on the main
// thread (long when duration > 2000 ms); style, position and font are not drawn by a plain Toast.
package www.sanju.motiontoast

import android.app.Activity
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.widget.Toast

class MotionToast {
    companion object {
        const val GRAVITY_BOTTOM = 80
        const val LONG_DURATION = 5000L

        fun createColorToast(
            context: Activity,
            title: String,
            message: String,
            style: String,
            position: Int,
            duration: Long,
            font: Typeface?
        ) {
            val show = Runnable {
                Toast.makeText(
                    context,
                    "$title: $message",
                    if (duration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                ).show()
            }
            if (Looper.myLooper() == Looper.getMainLooper()) show.run()
            else Handler(Looper.getMainLooper()).post(show)
        }
    }
}
