package see.rfid.antifake.ui.device

import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import com.drake.brv.utils.bindingAdapter
import com.drake.net.NetConfig
import com.hjq.bar.TitleBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import see.rfid.antifake.AppTestSupport.current
import see.rfid.antifake.AppTestSupport.toast
import see.rfid.antifake.AppTestSupport.waitFor
import see.rfid.antifake.MainActivity
import see.rfid.antifake.R
import see.rfid.antifake.core.DoorApp
import see.rfid.antifake.core.SplashActivity
import see.rfid.antifake.ui.login.PasswordFragment
import see.rfid.antifake.ui.main.MainFragment
import see.rfid.antifake.ui.main.closeMain
import see.rfid.antifake.ui.main.connect
import see.rfid.antifake.ui.main.main
import see.rfid.antifake.ui.main.openMain
import see.rfid.antifake.ui.main.tab
import see.rfid.antifake.utils.EncryptUtil
import see.rfid.antifake.widget.SettingBar
import standin.reader.ReaderDevice

/** The settings screen and the update check. */
@RunWith(RobolectricTestRunner::class)
class DeviceSettingFragmentTest {
    /**
     * Both are assigned in setUp before each test.
     */
    private lateinit var reader: ReaderDevice
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        reader = ReaderDevice.install()
        activity = openMain()
    }

    @After
    fun tearDown() {
        closeMain(activity)
        MainActivity.env = "PROD"
    }

    /**
     * Settings are reached through the main screen's title-bar right button, so the main fragment
     * must be showing first.
     */
    private fun openSettings() {
        waitFor { current(activity) is MainFragment }
        activity.main().binding.titleBar.rightView.performClick()
        waitFor { current(activity) is DeviceSettingFragment }
    }

    private fun <V : View> view(id: Int): V = current(activity)!!.requireView().findViewById(id)

    private fun bar(id: Int) = view<SettingBar>(id)

    private fun text(id: Int) = bar(id).rightText?.toString()

    private fun titleBar() = view<TitleBar>(R.id.title_bar)

    /**
     * The item index is the position in the latest alert dialog's list.
     */
    private fun pick(item: Int) = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)

    private val SPLASH = SplashActivity::class.java.name

    private fun relaunched() = shadowOf(activity.application).nextStartedActivity?.component?.className

    private fun setVersion(name: String) {
        // Changes the installed versionName that the update check compares against the server's
        // version.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).versionName = name
    }

    @Test
    fun settingsShowTheReaderBindItAndSetItsPower() {
        val main = connect(activity, reader)
        // With an empty tag list, the first tab click starts a scan; settings are then refused
        // until the second click stops it.
        reader.tags.clear()
        main.tab(0).performClick()
        main.binding.titleBar.rightView.performClick()
        assertEquals("操作出错: 请先停止扫描芯片", toast())
        main.tab(0).performClick()
        // These are set before the heartbeat, so the status report and the later power read carry
        // them.
        reader.onCharger = true
        reader.readPower = 21
        MainFragment.readerController._bles.writeRXCharacteristic(MainFragment.readerController._bles.HeartData)
        waitFor { MainFragment.chargeState == "已充满电" }

        openSettings()
        assertEquals("02-00-00-00-00-01", text(R.id.sb_setting_address))
        assertEquals("已充满电", text(R.id.sb_setting_battery))
        assertEquals("3.1", text(R.id.sb_setting_update))
        // The power row fills in only after its reply arrives, so the test waits for it.
        waitFor { text(R.id.sb_setting_power) == "21dbm" }

        titleBar().rightView.performClick()
        waitFor { toast() == "操作成功: 蓝牙设备绑定成功" }

        bar(R.id.sb_setting_power).performClick()
        pick(20) // 25
        waitFor { text(R.id.sb_setting_power) == "25dbm" }
        assertEquals(25, reader.writePower)
        assertEquals("设置功率成功: 02-READER", toast())

        // An empty token makes binding fail with the login-expired toast.
        DoorApp.defaultDataStore.putString("token", "")
        titleBar().rightView.performClick()
        waitFor { toast() == "操作出错: 登录已失效,请重新登录" }

        titleBar().leftView.performClick() // the main screen is rebuilt from the shared state
        waitFor { current(activity) is MainFragment }
        assertEquals("已连接设备:02-READER", activity.main().binding.titleBar.title)
        assertEquals("断开设备" to "扫描芯片", activity.main().tab(1).text to activity.main().tab(0).text)
    }

    @Test
    fun withoutReaderBindIsRefusedAndAccountRowsWork() {
        // The saved username reaches PasswordFragment as its account argument, with reLaunch true.
        DoorApp.defaultDataStore.putString("username", EncryptUtil.aesEncrypt("demo"))
        openSettings()
        assertEquals("", text(R.id.sb_setting_address).orEmpty())
        titleBar().rightView.performClick()
        assertEquals("操作有误: 设备未连接,请先点击连接设备", toast())

        bar(R.id.sb_setting_password).performClick()
        waitFor { current(activity) is PasswordFragment }
        val args = current(activity)!!.requireArguments()
        assertEquals("demo" to true, args.getString("account") to args.getBoolean("reLaunch"))
        activity.onBackPressedDispatcher.onBackPressed()

        waitFor { current(activity) is DeviceSettingFragment }
        bar(R.id.sb_setting_test).performClick()
        // Choosing UAT updates the static env, the stored env and NetConfig.host, empties the
        // token, and relaunches SplashActivity.
        pick(1) // UAT
        assertEquals("UAT", MainActivity.env)
        assertEquals("UAT", DoorApp.defaultDataStore.getString("env", ""))
        assertEquals("https://web.uat.rfid-service.example/CS/", NetConfig.host)
        assertEquals("", DoorApp.defaultDataStore.getString("token", "x"))
        assertEquals(SPLASH, relaunched())

        // Exiting also empties the token and relaunches the splash screen.
        DoorApp.defaultDataStore.putString("token", "t")
        bar(R.id.sb_setting_exit).performClick()
        assertEquals("", DoorApp.defaultDataStore.getString("token", "x"))
        assertEquals(SPLASH, relaunched())
    }

    @Test
    fun updateCheckOffersNewerVersionsOnly() {
        openSettings()
        bar(R.id.sb_setting_update).performClick()
        // The dialog appears only after the server answers, so the test waits for it.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("发现新版本 3.2", shadowOf(dialog).title)
        dialog.getButton(BUTTON_POSITIVE).performClick()
        waitFor { activity.filesDir.list().orEmpty().any { it.endsWith("3.2.apk") } } // <prefix>3.2.apk

        // A version equal to the server's gets the up-to-date toast. "3.2-beta" ends in the
        // general request-error text.
        for ((version, text) in listOf("3.2" to "操作成功: 已经是最新版本", "3.2-beta" to "操作出错: 请求发生错误")) {
            titleBar().leftView.performClick()
            setVersion(version)
            openSettings()
            bar(R.id.sb_setting_update).performClick()
            waitFor { toast() == text }
        }
        titleBar().leftView.performClick() // later requests still go to the chosen server
        waitFor { current(activity) is MainFragment }
        connect(activity, reader).tab(0).performClick()
        // Seven rows show once the scan's results come back through the chosen server.
        waitFor { activity.main().binding.recyclerView.bindingAdapter.models?.size == 7 }
    }
}
