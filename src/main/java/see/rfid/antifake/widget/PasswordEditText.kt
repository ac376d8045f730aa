package see.rfid.antifake.widget

import android.content.Context
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * A password field with an eye icon at the right end; tapping the icon shows or hides the password.
 */
class PasswordEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    init {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_view, 0)
    }

    // Touches on the icon are consumed; the lift toggles the text between hidden and shown.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.x < width - totalPaddingRight) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            transformationMethod = if (transformationMethod is PasswordTransformationMethod)
                HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            setSelection(length())
        }
        return true
    }
}
