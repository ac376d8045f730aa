/*
 * Checks that the module check drives the scramble handshake. A Reader on the P6050 port sends
 * handshake frames that a ReaderDevice records, and TimerMethod turns descrambling on once IsStop
 * is set.
 */
package PrivoTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.ScrambleTag.ScrambleTag;
import com.example.z_android_sdk.Reader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.reader.ReaderDevice;
import uhf.api.Power;

/** The module check sends its handshake through Reader.SendDataToDev to the reader on a serial port. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone, without the app's startup
public class ScrambleTagCheckMoudleTimerTest {

    /**
     * ScrambleTag keeps its flags in statics, so each test starts with both false.
     */
    @Before
    public void reset() {
        ScrambleTag.IsScrambleTag = false;
        ScrambleTag.IsStop = false;
    }

    @Test
    public void checkSendsTheHandshakeAndKeepsItsFnKeys() throws Exception {
        ReaderDevice device = ReaderDevice.install();
        Reader reader = new Reader("P6050");
        reader.ScrambleTagStart();
        // Keys 1 2 3 4 go out as BB 7D 04 01 02 03 04 8B 0D 0A, where 8B is 7D+04+01+02+03+04.
        reader.scrambletag.ShakeHands(new byte[]{1, 2, 3, 4});
        ScrambleTag.IsStop = true; // the module's answer has passed CheckFnData
        reader.scrambletag.TimerMethod();
        assertTrue(ScrambleTag.IsScrambleTag);
        assertFalse(ScrambleTag.IsStop);

        assertTrue(reader.UHF_CMD((byte) 12, new Power())); // the reader has taken everything sent before
        byte[][] hands = device.received.stream().filter(f -> f[1] == 0x7D).toArray(byte[][]::new);
        assertArrayEquals(new byte[]{(byte) 0xBB, 0x7D, 4, 1, 2, 3, 4, (byte) 0x8B, 13, 10}, hands[0]);
        // The second handshake frame carries the four Dn bytes that the current FnData was built
        // from.
        assertArrayEquals(ScrambleTag.GetFnData(Arrays.copyOfRange(hands[1], 3, 7)), ScrambleTag.FnData);
        // EncryData is native and no library is loaded here.
        assertThrows(UnsatisfiedLinkError.class, () -> reader.scrambletag.EncryData(new byte[12]));
        reader.CloseSerialPort();
    }

    @Test
    public void timerStartTurnsDescramblingOnAndStartsAgainAfterAStop() {
        // Starting again after a stop, then stopping, must not throw.
        ScrambleTagCheckMoudleTimer timer = new ScrambleTagCheckMoudleTimer(null);
        timer.TimerStart();
        assertTrue(ScrambleTag.IsScrambleTag);
        timer.TimerStop();
        timer.TimerStart();
        timer.TimerStop();
    }
}
