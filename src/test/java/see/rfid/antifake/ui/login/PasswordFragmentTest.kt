/*
 * Tests the change-password screen: its local checks, a server rejection, and the forced change
 * that follows a login with the fresh account. open starts MainActivity with a token from
 * serverToken, navigates straight to the password fragment with the given arguments and waits for
 * it. change fills the three fields and submits. The reLaunch argument decides what follows a
 * successful change: true restarts at SplashActivity with an emptied token, and false returns to
 * MainFragment.
 */
package see.rfid.antifake.ui.login

import android.content.Intent
import android.widget.EditText
import androidx.core.os.bundleOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import see.rfid.antifake.AppTestSupport.current
import see.rfid.antifake.AppTestSupport.navHost
import see.rfid.antifake.AppTestSupport.serverToken
import see.rfid.antifake.AppTestSupport.startMain
import see.rfid.antifake.AppTestSupport.toast
import see.rfid.antifake.AppTestSupport.waitFor
import see.rfid.antifake.MainActivity
import see.rfid.antifake.R
import see.rfid.antifake.core.DoorApp
import see.rfid.antifake.core.SplashActivity
import see.rfid.antifake.ui.login.LoginFragmentTest.Companion.logIn
import see.rfid.antifake.ui.login.LoginFragmentTest.Companion.tap
import see.rfid.antifake.ui.login.LoginFragmentTest.Companion.v
import see.rfid.antifake.ui.main.MainFragment
import see.rfid.antifake.utils.EncryptUtil

/** Change password (and the login's must-change branch that leads there). Changes fresh's password once per server run. */
@RunWith(RobolectricTestRunner::class)
class PasswordFragmentTest {
    @After
    fun tearDown() {
        MainFragment.reset()
        MainFragment.working = false
    }

    /**
     * confirm defaults to new, so only the mismatch case passes its own value.
     */
    private fun change(a: MainActivity, old: String, new: String, confirm: String = new) {
        a.v<EditText>(R.id.et_old_password).setText(old)
        a.v<EditText>(R.id.et_new_password).setText(new)
        a.v<EditText>(R.id.et_confirm_password).setText(confirm)
        tap(a.v(R.id.btn_login_commit))
    }

    /** Opens the password screen from the main screen with [args] (settings passes account and reLaunch=true). */
    private fun open(token: String, vararg args: Pair<String, Any>): MainActivity {
        val a = startMain(token)
        navHost(a).navController.navigate(R.id.passwordFragment, bundleOf(*args))
        waitFor { current(a) is PasswordFragment }
        return a
    }

    @Test
    fun checksGiveToastsAndServerErrorKeepsScreen() {
        val a = open(serverToken(), "account" to "demo", "reLaunch" to true)
        assertEquals("demo", a.v<EditText>(R.id.et_username).text.toString())
        change(a, "Demo1234", "Abcdef1")
        // Seven characters fail on length before strength is looked at; lowercase letters and
        // digits alone then fail on strength.
        assertEquals("操作出错: 新密码长度不足8位", toast())
        change(a, "Demo1234", "abcdefg1")
        assertEquals("操作出错: 新密码强度不足", toast())
        change(a, "Demo1234", "Abcdefg1", "Abcdefg2")
        assertEquals("操作出错: 两次密码输入不一致", toast())
        change(a, "Wrong1234", "Abcdefg1")
        waitFor { toast() == "操作出错: 旧密码错误" }
        // A wrong old password is rejected by the server, yet the screen stays open and the stored
        // token is kept.
        assertTrue(current(a) is PasswordFragment)
        assertTrue(DoorApp.defaultDataStore.getString("token", "")!!.isNotEmpty())
    }

    @Test
    fun freshAccountMustChangeThenRelaunchesOrGoesBack() {
        val a = startMain()
        logIn(a, "fresh", "Fresh1234")
        waitFor { current(a) is PasswordFragment }
        assertEquals("操作出错: 需要修改密码才可登录", toast())
        assertEquals("fresh", a.v<EditText>(R.id.et_username).text.toString())
        assertTrue(current(a)!!.requireArguments().getBoolean("reLaunch"))
        assertEquals("", EncryptUtil.aesDecrypt(DoorApp.defaultDataStore.getString("token", ""))) // a restart asks for the login again
        change(a, "Fresh1234", "Fresh5678")
        // After a relaunching change the raw stored token is an empty string, not an encrypted
        // value.
        waitFor { DoorApp.defaultDataStore.getString("token", null) == "" }
        val launch = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TOP must be set on the restart intent.
        assertTrue(launch.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        // A new activity logged in with the changed password repeats the change with reLaunch
        // false and ends on MainFragment; the password moves from Fresh1234 to Fresh5678 to
        // Fresh9012, so a second run against the same server starts from the wrong password.
        val b = open(serverToken("fresh", "Fresh5678"), "account" to "fresh", "reLaunch" to false)
        change(b, "Fresh5678", "Fresh9012")
        waitFor { current(b) is MainFragment }
    }
}
