package see.rfid.antifake

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.drake.net.NetConfig
import com.yanzhenjie.kalle.RequestMethod
import com.yanzhenjie.kalle.Url
import com.yanzhenjie.kalle.simple.SimpleBodyRequest
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import see.rfd.door.models.DoorInfoResult
import see.rfid.antifake.core.DoorApp
import see.rfid.antifake.utils.EncryptUtil

/** What the app tests share: waiting on the app's threads, the server stand-in and the screens. */
object AppTestSupport {

    /** Runs the main looper, its clock moving on, until [done] holds; other threads get real time. */
    fun waitFor(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The verify code the server stand-in "sent" to [account]. */
    fun verifyCode(account: String): String = File("target/standin/outbox/$account").readText()

    /** Logs in at the server stand-in outside the app and returns the token. */
    fun serverToken(account: String = "demo", password: String = "Demo1234"): String {
        fun post(path: String) =
            SimpleBodyRequest.newApi(Url.newBuilder(NetConfig.host + path).build(), RequestMethod.POST)
        post("Platform/API/GetVerifyCode").urlParam("account", account).perform(DoorInfoResult::class.java)
        return post("Platform/API/GetToken")
            .param("account", EncryptUtil.aesEncrypt(account))
            .param("password", EncryptUtil.aesEncrypt(password))
            .param("verifyCode", verifyCode(account))
            .perform(DoorInfoResult::class.java).message.toString()
    }

    /** Opens MainActivity (as the splash screen does), with [token] saved as a logged-in user's. */
    fun startMain(token: String? = null): MainActivity {
        if (token != null) DoorApp.defaultDataStore.putString("token", EncryptUtil.aesEncrypt(token))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { current(activity) != null }
        return activity
    }

    fun navHost(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    fun current(activity: MainActivity): Fragment? =
        navHost(activity).childFragmentManager.primaryNavigationFragment
}
