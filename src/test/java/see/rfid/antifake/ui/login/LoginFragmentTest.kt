/*
 * Exercises the login screen end to end inside MainActivity under Robolectric: the field checks
 * and the order they run in, asking for a verification code, a full login that stores an encrypted
 * token, server-side failures, the environment switch and the privacy page. Views are read from
 * the current fragment through v, and tap spaces clicks out so the views' click throttle lets each
 * one through. logIn chains the form steps and is also used by other test classes. tearDown puts
 * the environment back to PROD and clears MainFragment's static state, because those outlive a
 * single test.
 */
package see.rfid.antifake.ui.login

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.drake.net.NetConfig
import com.hjq.bar.TitleBar
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import see.rfid.antifake.AppTestSupport.current
import see.rfid.antifake.AppTestSupport.startMain
import see.rfid.antifake.AppTestSupport.toast
import see.rfid.antifake.AppTestSupport.verifyCode
import see.rfid.antifake.AppTestSupport.waitFor
import see.rfid.antifake.MainActivity
import see.rfid.antifake.R
import see.rfid.antifake.core.DoorApp
import see.rfid.antifake.ui.PrivacyFragment
import see.rfid.antifake.ui.main.MainFragment
import see.rfid.antifake.utils.EncryptUtil

/** The login screen. */
@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {
    /**
     * The activity is lazy, so each test instance starts its own activity only when it first
     * touches it.
     */
    private val a by lazy { startMain() }

    @After
    fun tearDown() {
        MainActivity.env = "PROD"
        MainFragment.reset()
        MainFragment.working = false
    }

    @Test
    fun submitNeedsAllFieldsAndChecksRunInOrder() {
        val commit = a.v<View>(R.id.btn_login_commit)
        // The commit button stays disabled until username, password and code all hold text.
        assertFalse(commit.isEnabled)
        a.v<EditText>(R.id.et_username).setText("demo")
        a.v<EditText>(R.id.et_login_password).setText("Demo1234")
        assertFalse(commit.isEnabled)
        a.v<EditText>(R.id.et_login_code).setText("1")
        assertTrue(commit.isEnabled)
        tap(commit) // box unticked too: the code check comes first
        assertEquals("操作出错: 验证码未获取或不足6位", toast())
        a.v<EditText>(R.id.et_login_code).setText("12")
        tap(commit)
        assertEquals("操作出错: 登录需同意 示例防伪APP隐私政策", toast())
    }

    @Test
    fun verifyCodeStartsCountdownOrToasts() {
        val countdown = a.v<TextView>(R.id.cv_login_countdown)
        tap(countdown)
        assertEquals("操作出错: 用户名输入不正确", toast())
        a.v<EditText>(R.id.et_username).setText("nobody")
        tap(countdown)
        // An unknown account fails on the server, so the toast comes asynchronously and the
        // countdown stays clickable for another try.
        waitFor { toast() == "操作出错: 账号不存在" }
        assertTrue(countdown.isEnabled)
        a.v<EditText>(R.id.et_username).setText("demo")
        tap(countdown)
        // For a known account the countdown starts and disables its view, and by then the loading
        // dialog has closed.
        waitFor { countdown.text.endsWith(" 秒") }
        assertFalse(countdown.isEnabled)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun demoLoginStoresEncryptedTokenAndOpensMain() {
        logIn(a, "demo", "Demo1234")
        waitFor { current(a) is MainFragment }
        val store = DoorApp.defaultDataStore
        assertEquals("demo", EncryptUtil.aesDecrypt(store.getString("username", "")))
        // The decrypted token has 32 characters while the stored string's length differs, which
        // shows the store holds only the encrypted form.
        assertEquals(32, EncryptUtil.aesDecrypt(store.getString("token", "")).length)
        assertNotEquals(32, store.getString("token", "")!!.length)
    }

    @Test
    fun wrongPasswordShowsServerMessageAndTestAccountNeedsTheServer() {
        logIn(a, "demo", "Wrong1234")
        waitFor { toast() == "操作出错: 账号或密码错误" }
        // A failed login leaves the stored token empty.
        assertEquals("", DoorApp.defaultDataStore.getString("token", ""))
        ShadowToast.reset()
        logIn(a, "test", "TEST_PASSWORD", "TEST_VERIFY_CODE") // the built-in test account opens nothing in a release build
        waitFor { toast() == "操作出错: 账号或密码错误" }
        assertTrue(current(a) is LoginFragment)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun envSwitchIsStoredShownAndRepointsNet() {
        assertEquals("PROD", a.v<TextView>(R.id.tv_env).text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.test_v).visibility)
        tap(a.v(R.id.tv_change_env))
        // Item 1 of the environment dialog is UAT. Choosing it writes the store, updates both
        // labels and repoints NetConfig.host.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("UAT", DoorApp.defaultDataStore.getString("env", ""))
        assertEquals("UAT", a.v<TextView>(R.id.tv_env).text.toString())
        val label = a.findViewById<TextView>(R.id.test_v)
        assertEquals(View.VISIBLE, label.visibility)
        assertEquals("UAT", label.text.toString())
        assertEquals("https://web.uat.rfid-service.example/CS/", NetConfig.host)
    }

    @Test
    fun privacyLinkOpensPolicyAndBackReturns() {
        tap(a.v(R.id.tv_privacy))
        waitFor { current(a) is PrivacyFragment }
        // The policy is loaded into the WebView from the app's bundled assets.
        assertEquals("file:///android_asset/web/APP_Privacy_Policy_Clean_RFD.html",
            shadowOf(a.v<WebView>(R.id.web_view)).lastLoadedUrl)
        // The title bar's left view acts as the back button.
        a.v<TitleBar>(R.id.title_bar).leftView.performClick()
        waitFor { current(a) is LoginFragment }
    }

    companion object {
        /**
         * Looks a view up in the current fragment's root view. Both !! make a missing fragment or
         * view fail the test at once.
         */
        fun <T : View> MainActivity.v(id: Int): T = current(this)!!.requireView().findViewById<T>(id)!!

        /** A click a second after the last (the views drop clicks closer than 500 ms). */
        fun tap(view: View) {
            // Idling a second first lets the throttle window of any earlier click pass; idling
            // after the click runs whatever the click posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            view.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        /** Fills the form (getting a code from the server unless [code] is given), ticks the box, submits. */
        fun logIn(a: MainActivity, user: String, password: String, code: String? = null) {
            a.v<EditText>(R.id.et_username).setText(user)
            a.v<EditText>(R.id.et_login_password).setText(password)
            // With no code given, the countdown is tapped and the test waits for it to disable,
            // which happens only once the server has accepted the request; verifyCode then
            // supplies that user's code.
            if (code == null) {
                tap(a.v(R.id.cv_login_countdown))
                waitFor { !a.v<View>(R.id.cv_login_countdown).isEnabled }
            }
            a.v<EditText>(R.id.et_login_code).setText(code ?: verifyCode(user))
            a.v<CheckBox>(R.id.cb_agree).isChecked = true
            tap(a.v(R.id.btn_login_commit))
        }
    }
}
