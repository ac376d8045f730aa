package see.rfid.antifake.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * start() disables the view and shows the seconds left ("60 秒" down to "1 秒"), then restores its text
 * and enables it again.
 */
class CountdownView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var recordText: CharSequence = ""
    private var current = 0

    private val tick = object : Runnable {
        override fun run() {
            current--
            if (current == 0) {
                text = recordText
                isEnabled = true
            } else {
                text = "$current 秒"
                postDelayed(this, 1000)
            }
        }
    }

    fun start() {
        recordText = text
        isEnabled = false
        current = TOTAL_SECOND
        text = "$current 秒"
        postDelayed(tick, 1000)
    }

    private companion object {
        const val TOTAL_SECOND = 60
    }
}
