@file:JvmName("BaseActivityKt")

package see.rfid.antifake.core

import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import see.rfid.antifake.R
import www.sanju.motiontoast.MotionToast

/**
 * requireActivity throws IllegalStateException when the fragment is not attached. Call these
 * helpers only while the fragment is attached.
 */
fun Fragment.showSuccessToast(message: String, title: String = "操作成功") {
    MotionToast.createColorToast(
        requireActivity(), title, message,
        "SUCCESS",
        MotionToast.GRAVITY_BOTTOM,
        MotionToast.LONG_DURATION,
        ResourcesCompat.getFont(requireActivity(), R.font.helvetica_regular)
    )
}

fun Fragment.showErrorToast(message: String, title: String = "操作出错") {
    MotionToast.createColorToast(
        requireActivity(), title, message,
        "FAILED",
        MotionToast.GRAVITY_BOTTOM,
        MotionToast.LONG_DURATION,
        ResourcesCompat.getFont(requireActivity(), R.font.helveticabold)
    )
}

/**
 * The default font also calls requireActivity when the function is called, so an attached fragment
 * is needed even with no arguments. style goes straight to MotionToast, e.g. "SUCCESS", "FAILED"
 * or "INFO".
 */
fun Fragment.showMotionToast(
    message: String,
    title: String = "操作结果",
    style: String = "INFO",
    position: Int = MotionToast.GRAVITY_BOTTOM,
    duration: Long = MotionToast.LONG_DURATION,
    font: Typeface? = ResourcesCompat.getFont(requireActivity(), R.font.helveticabold)
) {
    MotionToast.createColorToast(
        requireActivity(),
        title,
        message,
        style,
        position,
        duration,
        font
    )
}
