package see.rfid.antifake.utils

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/**
 * Enables the main view only while every added field holds text; checked at build() and on each change.
 */
class InputTextHelper private constructor() : TextWatcher {
    private val views = mutableListOf<TextView>()
    private var main: View? = null

    fun addView(view: TextView): InputTextHelper = apply { views.add(view) }

    fun setMain(view: View): InputTextHelper = apply { main = view }

    fun build(): InputTextHelper = apply {
        views.forEach { it.addTextChangedListener(this) }
        notifyChanged()
    }

    private fun notifyChanged() {
        main?.isEnabled = views.all { it.text.isNotEmpty() }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) = notifyChanged()

    companion object {
        // The activity only scopes the call; the watchers live as long as the views.
        fun with(@Suppress("UNUSED_PARAMETER") activity: Activity) = InputTextHelper()
    }
}
