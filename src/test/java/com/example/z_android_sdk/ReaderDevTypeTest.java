package com.example.z_android_sdk;

import static com.example.z_android_sdk.ReaderTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.falconroid.comm.CommPort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import DrateZo.SerialPort_P6300;
import standin.reader.Frames;
import standin.reader.ReaderDevice;
import uhf.api.Multi_query_epc;
import uhf.api.Power;

/** Every device-type string, over the serial-port stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone, without the app's startup
public class ReaderDevTypeTest {
    // type string, the key LoadSerialPort/UHF_CMD/SendDataToDev/CloseSerialPort switch on, whether SendDataToDev sends
    private static final Object[][] TYPES = {
            {"LC", "LC", false},
            {"Rd-/dev/ttyMT2-31", "Rd", false},
            {"P6S", "P6S", false},
            {"P6001", "P6001", false},
            {"P6045", "P6045", false},
            {"P6010-G", "P6010-G", true},
            {"P6010-H", "P6010-H", true},
            {"P6050-G", "P6050-G", true},
            {"P6017", "P6017", true},
            {"P6300-511", "P6300", true},
            {"P6300G-442", "P6300G", true},
            {"P6070", "P6070", true},
            {"P6070-G", "P6070", true},
            {"P6070-V3", "P6070", true},
            {"P6070-/dev/ttyS2", "P6070", true},
            {"P6050", "P6050", true},
            {"P6051", "P6051", true},
    };

    private static boolean portThreadsRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().contains("SerialPort"));
    }

    @Test
    public void everyTypeOpensSendsAndClosesItsPort() throws Exception {
        ReaderDevice device = ReaderDevice.install();
        device.readPower = 23;
        byte[] probe = Frames.build(0x53, new byte[0]);
        Common.UHFClient.instance = null; // the vendor client of an earlier test's reader
        for (Object[] type : TYPES) {
            String name = (String) type[0];
            Reader reader = new Reader(name);
            // _DevType is static, so it holds the key of the reader just built. For example,
            // "P6070-/dev/ttyS2" gives "P6070", and "Rd-/dev/ttyMT2-31" gives "Rd".
            assertEquals(name, type[1], Reader._DevType);
            reader.SetHandle(RuntimeEnvironment.getApplication()); // no BLE handler to hand it to
            ReaderTest.Events events = new ReaderTest.Events();
            reader.SetCallBack(events);

            device.received.clear();
            reader.SendDataToDev(probe);
            Power power = new Power();
            assertTrue(name, reader.UHF_CMD((byte) 12, power));
            // The power request may also be among the received frames, so anyMatch with
            // Arrays.equals looks for the probe by content.
            assertEquals(name, type[2], device.received.stream().anyMatch(f -> Arrays.equals(f, probe)));
            assertEquals(name, 23, power.read);

            assertTrue(name, reader.UHF_CMD((byte) 0x17, new Multi_query_epc()));
            await(() -> !events.tags.isEmpty());
            reader.CloseSerialPort();
            await(() -> !device.inventoryRunning());
            await(() -> !portThreadsRunning());
        }
    }

    @Test
    public void portsTakeABacklogASecondCloseAndAMissingDevice() throws Exception {
        ReaderDevice device = ReaderDevice.install();
        for (int i = 0; i < 100; i++) { // each round of reports is longer than the LC driver's 1024-byte buffer
            device.tags.add(new ReaderDevice.Tag(String.format("E2801170000002AB%08X", i), "E2801170200010AB12345678"));
        }
        Reader lc = new Reader("LC");
        ReaderTest.Events events = new ReaderTest.Events();
        lc.SetCallBack(events);
        assertTrue(lc.UHF_CMD((byte) 0x17, new Multi_query_epc()));
        // More than 200 reports means more than two full rounds of the 100 tags were parsed,
        // including reports cut at buffer boundaries.
        await(() -> events.tags.size() > 200);
        lc.CloseSerialPort();

        for (String type : new String[]{"P6300-511", "P6300G-442"}) {
            Reader reader = new Reader(type);
            reader.CloseSerialPort();
            reader.CloseSerialPort(); // a second close passes over the receive thread already gone
        }

        ReaderDevice.uninstall(); // no reader on the port: the LC receive thread ends instead of spinning
        new Reader("LC");
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().contains("LanChang")));
    }

    @Test
    public void typeStringsCarryThePortSettings() {
        ReaderDevice.install();
        // The path between "Rd-" and the last "-" becomes CommPort's ComName, and the trailing
        // number becomes the GPIO: "Rd-/dev/ttyMT2-31" gives "/dev/ttyMT2" and 31. Plain "P6S"
        // gets 94.
        Reader rd = new Reader("Rd-/dev/ttyMT2-31");
        assertEquals("/dev/ttyMT2", CommPort.getInstance().ComName);
        assertEquals(31, rd._p6s._gpio);
        assertEquals(94, new Reader("P6S")._p6s._gpio);

        Common.UHFClient.instance = null;
        // The number after "P6300-" goes both to the reader's P6300_Hwversion and to
        // SerialPort_P6300's static Hwversion, and DevMode keeps the part before it. A bare
        // "P6300" has no number part and throws.
        assertEquals(511, new Reader("P6300-511").P6300_Hwversion);
        assertEquals(511, SerialPort_P6300.Hwversion);
        assertEquals("P6300", SerialPort_P6300.DevMode);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> new Reader("P6300"));

        // The suffix after "P6070-" becomes P6070_SerialName and sets IsSetSerialName. A bare
        // "P6070" leaves the flag false.
        Reader v3 = new Reader("P6070-V3");
        assertTrue(v3.IsSetSerialName);
        assertEquals("V3", v3.P6070_SerialName);
        assertFalse(new Reader("P6070").IsSetSerialName);
    }

    @Test
    public void uhfHandleAndUnknownTypesOpenNoPort() {
        // For "UHFHandle", UHF_CMD returns false but still registers power as the reply's target.
        // The reply with data 0, 1, 20, 21 then sets power.read to 20.
        Reader handle = new Reader("UHFHandle");
        Power power = new Power();
        assertFalse(handle.UHF_CMD((byte) 12, power));
        handle._uhfhandle.SendRespondData(Frames.build(12, new byte[]{0, 1, 20, 21}));
        assertEquals(20, power.read);

        // An unknown type opens nothing: UHF_CMD returns false, and CloseSerialPort returns
        // without throwing.
        Reader unknown = new Reader("P9999");
        assertFalse(unknown.UHF_CMD((byte) 12, power));
        unknown.CloseSerialPort();
    }
}
