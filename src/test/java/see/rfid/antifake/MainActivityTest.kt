/*
 * Checks that MainActivity sends the back key once as an event while still navigating back. Also
 * checks that playSound scales volume by the music stream's level and plays nothing for an unknown
 * id.
 */
package see.rfid.antifake

import android.media.AudioManager
import android.media.SoundPool
import android.view.KeyEvent
import com.drake.channel.receiveEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import see.rfid.antifake.AppTestSupport.current
import see.rfid.antifake.AppTestSupport.navHost
import see.rfid.antifake.AppTestSupport.startMain
import see.rfid.antifake.AppTestSupport.waitFor
import see.rfid.antifake.ui.PrivacyFragment
import see.rfid.antifake.ui.login.LoginFragment

/** The back key and the sounds. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Lazy, so MainActivity starts on first use in each test instance.
     */
    private val a by lazy { startMain() }

    @Test
    fun backKeyIsSentOnceAsEventAndStillGoesBack() {
        val got = mutableListOf<KeyEvent>()
        a.receiveEvent<KeyEvent> { got += it }
        navHost(a).navController.navigate(R.id.privacyFragment)
        waitFor { current(a) is PrivacyFragment }
        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        a.dispatchKeyEvent(down)
        a.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.eventTime, 1)) // held: not sent again
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        waitFor { current(a) is LoginFragment }
        // Only the first down event was sent; neither the repeat nor the up reached the receiver.
        assertEquals(listOf(down), got)
    }

    @Test
    fun soundPlaysAtMusicVolumeRatio() {
        val am = a.getSystemService(AudioManager::class.java)
        // Volume 5 of a maximum of 20 gives the 0.25 expected on both channels.
        shadowOf(am).setStreamMaxVolume(20)
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        // soundPool is private, so it is read by reflection to reach its shadow.
        val pool = MainActivity::class.java.getDeclaredField("soundPool").run { isAccessible = true; get(a) }
        val sounds = shadowOf(pool as SoundPool)
        a.playSound(1)
        a.playSound(9) // unknown: printed only
        // single() requires exactly one barcodebeep playback, the one from playSound(1).
        val played = sounds.getResourcePlaybacks(R.raw.barcodebeep).single()
        assertEquals(0.25f, played.leftVolume)
        assertEquals(0.25f, played.rightVolume)
        assertFalse(sounds.wasResourcePlayed(R.raw.serror) || sounds.wasResourcePlayed(R.raw.success))
    }

}
