/*
 * Base activity that shows a MotionToast when a request with code 1024 returns, reporting whether
 * fine location permission is now granted. The Fragment extensions below show the same bottom,
 * long-duration colour toasts from the hosting activity. showSuccessToast and showErrorToast fix
 * the style to SUCCESS or FAILED and differ in font, while showMotionToast exposes every toast
 * setting as a parameter. All of them call requireActivity, so the fragment must be attached when
 * they run.
 */
package see.rfid.antifake.core

import android.content.Intent
import android.graphics.Typeface
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import see.rfid.antifake.R
import www.sanju.motiontoast.MotionToast

abstract class BaseActivity : AppCompatActivity() {

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only code 1024 is handled, and the check reads the current permission state rather than
        // the result code or the intent.
        if (requestCode == 1024) {
            if(XXPermissions.isGrantedPermission(this, Permission.ACCESS_FINE_LOCATION)){
                MotionToast.createColorToast(this, "获取权限成功", "获取蓝牙扫描权限成功", "SUCCESS",
                    MotionToast.GRAVITY_BOTTOM,
                    MotionToast.LONG_DURATION,
                    ResourcesCompat.getFont(this, R.font.helvetica_regular))
            } else {
                MotionToast.createColorToast(this, "获取权限失败", "会导致无法扫描到蓝牙设备", "FAILED",
                    MotionToast.GRAVITY_BOTTOM,
                    MotionToast.LONG_DURATION,
                    ResourcesCompat.getFont(this, R.font.helvetica_regular))
            }
        }
    }

}

/**
 * requireActivity throws IllegalStateException when the fragment is detached.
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
 * The default font is evaluated only when no font is passed. It calls requireActivity as well, so
 * defaults need an attached fragment.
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
