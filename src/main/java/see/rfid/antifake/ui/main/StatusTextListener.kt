/*
 * Puts a non-empty progress message into the loading dialog's text and sets the stop button's
 * visibility from the exact message text. Tapping the stop button clears the fragment's
 * readUsering flag. Any other wording leaves the button as it was.
 */
package see.rfid.antifake.ui.main

import android.view.View
import android.widget.TextView
import see.rfid.antifake.R

class StatusTextListener constructor(private val fragment: MainFragment): (View, Any?) -> Unit {
    override fun invoke(dialogLoadingView: View, message: Any?) {
        // A null or non-String message throws here.
        val text = message as String
        // An empty message leaves the dialog untouched.
        if (text.isNotEmpty()) {
            dialogLoadingView.findViewById<TextView>(R.id.loading_tv).text = text
            when (text) {
                "正在扫描防伪标签...", "检查真伪中..." -> {
                    dialogLoadingView.findViewById<TextView>(R.id.stop_btn).visibility = View.GONE
                }
                "正在校验芯片密码,请把蓝牙设备保持在读取到芯片的位置" -> {
                    // Let the user abort the password check
                    val sbtn = dialogLoadingView.findViewById<TextView>(R.id.stop_btn)
                    sbtn.visibility = View.VISIBLE
                    sbtn.setOnClickListener {
                        fragment.readUsering = false
                    }
                }
            }
        }
    }
}
