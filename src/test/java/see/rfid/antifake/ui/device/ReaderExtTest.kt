/*
 * Checks Reader's extension commands against a ReaderDevice over BLE under Robolectric. Each test
 * installs a new ReaderDevice and connects a Reader to it before it runs, then cuts the BLE link
 * afterwards. A test sets fields on the device, calls a reader method, and checks both the value
 * the method returns and the state the device then holds.
 */
package see.rfid.antifake.ui.device

import android.app.Application
import com.example.z_android_sdk.Reader
import com.example.z_android_sdk.ReaderTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.reader.ReaderDevice

/** ReaderExt's commands against the reader stand-in over BLE. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // without the app's startup
class ReaderExtTest {
    private lateinit var device: ReaderDevice
    private lateinit var reader: Reader

    @Before
    fun connect() {
        // The device is installed before the reader connects, so that the connect call has this
        // device to reach.
        device = ReaderDevice.install()
        reader = ReaderTest.connect(device, ReaderTest.Events())
    }

    @After
    fun disconnect() {
        reader._bles.disconnect()
    }

    @Test
    fun powerAndTidUploadRoundTrip() {
        device.readPower = 21
        assertEquals(21, reader.getPower())
        // The setPower call is expected to return the power it set, and the device's read and
        // written power must then both hold it.
        assertEquals(26, reader.setPower(26))
        assertEquals(26, device.readPower)
        assertEquals(26, device.writePower)

        // handleSetTID returns the new state as 1 or 0, and handleGetTID must read back that same
        // value.
        assertEquals(1, reader.handleSetTID(true))
        assertTrue(device.tidUpload)
        assertEquals(1, reader.handleGetTID())
        assertEquals(0, reader.handleSetTID(false))
        assertEquals(0, reader.handleGetTID())
    }

    @Test
    fun readUserReadsTheUserWordsOfTheTagWithThatTid() {
        device.tags.add(0, ReaderDevice.Tag("300833B2DDD9014000000000", "E2003412B802011612345678").apply { user = "00010002" })
        // The new tag is first in the field, yet the TID filter makes the other tag answer with
        // its own user words.
        assertEquals("A1B2C3D4", reader.readUser("E2801170200010AB12345678", "00000000"))
        // Text that is not hex sets no filter: the first tag in the field answers.
        assertEquals("00010002", reader.readUser("zz", "00000000"))
        // A different second argument makes the read give an empty string, not an error value.
        assertEquals("", reader.readUser("E2801170200010AB12345678", "11111111"))
    }

    @Test
    fun failedCommandsGiveMinusOne() {
        // With the link cut before the call, getPower gives -1 rather than throwing.
        reader._bles.disconnect()
        assertEquals(-1, reader.getPower())
    }
}
