package see.rfid.antifake.utils

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** RSAUtil.decryptString. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // without the app's startup
class RSAUtilTest {
    @Test
    fun eachHexBlockIsRaisedWithThePublicKey() {
        // 1^e mod n = 1 for any key, so each "01" block gives the byte 0x01; the modulus must be read as positive.
        assertEquals("\u0001\u0001", RSAUtil().decryptString("01@01"))
    }

    @Test
    fun textThatCannotBeDecryptedComesBackUnchanged() {
        val rsa = RSAUtil()
        assertEquals("", rsa.decryptString(""))
        assertEquals("", rsa.decryptString("@@"))
        assertEquals("not hex", rsa.decryptString("not hex"))
        assertEquals("12@zz", rsa.decryptString("12@zz"))
    }
}
