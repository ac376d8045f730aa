/*
 * Asks for fine location access through XXPermissions and reports the outcome with MotionToast
 * messages in success, warning or failed style. A full grant shows a success toast. A permanent
 * denial shows a warning, then a coroutine waits two seconds and opens the app's permission
 * settings page on the main thread. Any other denial shows a failure toast.
 */
package see.rfid.antifake.core

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import see.rfid.antifake.R
import www.sanju.motiontoast.MotionToast

fun requestBluetoothPermission(activity:FragmentActivity) {
    XXPermissions.with(activity)
        .permission("android.permission.ACCESS_FINE_LOCATION")
        .request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // When all is false, only some of the requested permissions were granted, and no
                // toast is shown at all.
                if (all) {
                    MotionToast.createColorToast(
                        activity,
                        "获取权限成功",
                        "获取蓝牙扫描权限成功",
                        "SUCCESS",
                        MotionToast.GRAVITY_BOTTOM,
                        MotionToast.LONG_DURATION,
                        ResourcesCompat.getFont(activity, R.font.helvetica_regular)
                    )
                }
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                if (never) {
                    MotionToast.createColorToast(
                        activity,
                        "前往权限设置",
                        "被永久拒绝授权，请手动授予定位权限",
                        "WARNING",
                        MotionToast.GRAVITY_BOTTOM,
                        MotionToast.LONG_DURATION,
                        ResourcesCompat.getFont(activity, R.font.helvetica_regular)
                    )
                    //如果是被永久拒绝就跳转到应用权限系统设置页面
                    val giveLocalPermission= CoroutineScope(Dispatchers.IO)
                    // The scope is created here rather than bound to the activity's lifecycle, so
                    // cancelling it after the settings jump ends the scope once its single job is
                    // done.
                    giveLocalPermission.launch {
                        //等待两秒
                        delay(2000)
                        // Starting the settings activity is switched to the main thread, because
                        // the two-second delay runs on the IO dispatcher.
                        withContext(Dispatchers.Main){
                            XXPermissions.startPermissionActivity(activity, permissions)
                        }
                        giveLocalPermission.cancel()
                    }
                }else{
                    MotionToast.createColorToast(
                        activity,
                        "获取权限失败",
                        "会导致无法扫描到蓝牙设备",
                        "FAILED",
                        MotionToast.GRAVITY_BOTTOM,
                        MotionToast.LONG_DURATION,
                        ResourcesCompat.getFont(activity, R.font.helvetica_regular)
                    )
                }
            }
        })
}
