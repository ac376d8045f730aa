package see.rfid.antifake.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.doAfterTextChanged

/**
 * Shows a clear icon at the right end while it holds text; tapping the icon empties it.
 */
class ClearEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    init {
        updateClearIcon()
        doAfterTextChanged { updateClearIcon() }
    }

    private fun updateClearIcon() {
        val icon = if (text.isNullOrEmpty()) 0 else android.R.drawable.ic_menu_close_clear_cancel
        setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
    }

    // Touches on the icon are consumed; the lift clears the text.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (text.isNullOrEmpty() || event.x < width - totalPaddingRight) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) text?.clear()
        return true
    }
}
