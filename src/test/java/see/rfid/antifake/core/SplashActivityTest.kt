package see.rfid.antifake.core

import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import see.rfid.antifake.AppTestSupport.current
import see.rfid.antifake.AppTestSupport.serverToken
import see.rfid.antifake.AppTestSupport.waitFor
import see.rfid.antifake.MainActivity
import see.rfid.antifake.ui.main.MainFragment
import see.rfid.antifake.utils.EncryptUtil

/** The start; a saved token skips the login screen. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @After
    fun tearDown() {
        MainActivity.env = "PROD"
        MainFragment.reset()
        MainFragment.working = false
    }

    /** Starts the splash screen with [token] saved and, as Android does with a screen that finishes while it is
     *  created, destroys it without starting it; returns the activity it started. */
    private fun splash(token: String): MainActivity {
        DoorApp.defaultDataStore.putString("token", EncryptUtil.aesEncrypt(token))
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(SplashActivity::class.java).create()
        assertTrue(controller.get().isFinishing)
        controller.destroy()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    private fun storedToken() = EncryptUtil.aesDecrypt(DoorApp.defaultDataStore.getString("token", ""))

    @Test
    fun validTokenIsKeptAndSkipsLogin() {
        val token = serverToken()
        val main = splash(token)
        waitFor { current(main) is MainFragment }
        repeat(30) { // the check's answer comes back on the main thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        assertEquals(token, storedToken())
    }

    @Test
    fun refusedTokenIsEmptied() {
        splash("0123456789abcdef0123456789abcdef")
        waitFor { storedToken() == "" }
    }
}
