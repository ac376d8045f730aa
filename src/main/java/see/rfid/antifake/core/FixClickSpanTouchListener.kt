package see.rfid.antifake.core

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView

/**
 * Takes over all touches on a TextView and turns them into a long click, a ClickableSpan click or
 * a plain click.
 */
class FixClickSpanTouchListener : View.OnTouchListener {

    private var mLastActionDownTime: Long = -1

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        if (v is TextView) {
            val text = v.getText()
            if (action == MotionEvent.ACTION_DOWN) {
                mLastActionDownTime = System.currentTimeMillis()
            } else {
                // Any event after DOWN is timed here, MOVE included. Holding past the long-press
                // timeout fires a long click before UP, and the reset to -1 stops it firing twice
                // and stops the UP after it from clicking too.
                val now = System.currentTimeMillis()
                if (mLastActionDownTime != -1L && now - mLastActionDownTime >= ViewConfiguration.getLongPressTimeout()) {
                    // it is a long click
                    mLastActionDownTime = -1
                    return v.performLongClick()
                }
                if (action == MotionEvent.ACTION_UP && mLastActionDownTime != -1L) {
                    if (text is Spanned) {
                        // Turns view coordinates into text-layout coordinates, e.g. x 120 with
                        // left padding 20 and scrollX 0 gives 100.
                        var x = (event.x.toInt() - v.getTotalPaddingLeft())
                        var y = (event.y.toInt() - v.getTotalPaddingTop())

                        x += v.getScrollX()
                        y += v.getScrollY()
                        val layout = v.getLayout()
                        val line = layout.getLineForVertical(y)
                        val off = layout.getOffsetForHorizontal(line, x.toFloat())

                        val spans =
                            text.getSpans(off, off, ClickableSpan::class.java)
                        if (spans != null && spans.size != 0) {
                            // When spans overlap, only the first one gets the click.
                            spans[0].onClick(v)
                        } else {
                            v.performClick()
                        }
                    } else {
                        v.performClick()
                    }
                }
            }
            return true
        }
        // Views that are not TextViews are not consumed and keep their normal touch handling.
        return false
    }
}
