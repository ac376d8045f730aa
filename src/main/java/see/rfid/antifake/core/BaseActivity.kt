package see.rfid.antifake.core

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import see.rfid.antifake.R
import www.sanju.motiontoast.MotionToast

abstract class BaseActivity : AppCompatActivity() {

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1024 is handled. The outcome is judged by checking
        // ACCESS_FINE_LOCATION again, not by resultCode; the toasts treat it as the Bluetooth scan
        // permission.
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
