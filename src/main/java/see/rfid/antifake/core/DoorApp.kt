/*
 * Application that sets up shared services when the process starts. These are the MMKV store,
 * update helper, BLE manager, network base URL, crash reporting and the title bar back icon. The
 * companion exposes this instance and the default MMKV store, which MainActivity reads for its
 * environment label. Order matters: MMKV.initialize must precede defaultMMKV, and the store must
 * exist before setNet reads it. Top-level helpers read the package version as a float or as a
 * string.
 */
package see.rfid.antifake.core

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import com.clj.fastble.BleManager
import com.drake.net.NetConfig
import com.drake.net.initNet
import com.hjq.bar.TitleBar
import com.hjq.bar.initializer.LightBarInitializer
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import see.rfd.door.models.GsonConvert
import see.rfid.antifake.R
import update.UpdateAppUtils

class DoorApp : Application() {

    companion object {
        lateinit var instance: DoorApp

        lateinit var defaultDataStore: MMKV
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }
    override fun onCreate() {
        super.onCreate()
        instance = this
        // Must run before defaultMMKV below, which needs the initialized library.
        MMKV.initialize(this)
        UpdateAppUtils.init(this)
        defaultDataStore = MMKV.defaultMMKV()
        BleManager.getInstance().init(this)
        // Reads defaultDataStore, so it has to follow the assignment above.
        setNet()
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        TitleBar.setDefaultInitializer(object : LightBarInitializer() {
            override fun getBackIcon(context: Context): Drawable {
                return LightBarInitializer.getDrawableResources(context,
                    R.drawable.arrows_left_ic
                )
            }
        })
    }

    // Picks the server base URL for the stored environment
    fun setNet() {
        // A missing key counts as "PROD". A stored value other than the three below leaves initNet
        // uncalled. TEST and UAT also turn on request logging.
        when (defaultDataStore.getString("env", "PROD")) {
            "TEST" -> initNet("https://web.uat.rfid-service.example/CSTEST/") {
                converter(GsonConvert())
                setLogRecord(true)
                NetConfig.setLogEnabled(true)
            }

            "PROD" -> initNet("https://web.rfid-service.example/CS/") {
                converter(GsonConvert())

            }
            "UAT" -> initNet("https://web.uat.rfid-service.example/CS/") {
                converter(GsonConvert())
                setLogRecord(true)
                NetConfig.setLogEnabled(true)
            }
        }
    }

}

/**
 * Only version names that parse as a float work. For example, "1.5" gives 1.5, while "1.5.2"
 * throws NumberFormatException.
 */
@Throws(PackageManager.NameNotFoundException::class)
fun packageVersion(context: Context) =
    context.packageManager.getPackageInfo(
        context.packageName,
        0
    ).versionName.toFloat()

/**
 * Returns the version name unparsed, so any format is accepted.
 */
fun packageVersionName(context: Context) =
    context.packageManager.getPackageInfo(
        context.packageName,
        0
    ).versionName
