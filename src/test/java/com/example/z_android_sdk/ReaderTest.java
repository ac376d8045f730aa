package com.example.z_android_sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.example.AnalysisTools.Conversion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.reader.Frames;
import standin.reader.ReaderDevice;
import uhf.api.ActiveTag;
import uhf.api.CommandType;
import uhf.api.MultiLableCallBack;
import uhf.api.Multi_query_epc;
import uhf.api.Power;

/** Reader("BlueTooth") against the reader stand-in over Robolectric's BLE. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone, without the app's startup
public class ReaderTest {

    /** What the reader reported: tag report data and status reports (voltage, battery, work, levels). */
    public static class Events implements MultiLableCallBack {
        /**
         * The callbacks arrive on reader threads while await reads these lists, so both use
         * copy-on-write lists.
         */
        public final List<byte[]> tags = new CopyOnWriteArrayList<>();
        public final List<int[]> status = new CopyOnWriteArrayList<>();

        /**
         * Callbacks the tests do not check are left empty.
         */
        @Override public void BlueToothBtn() { }
        @Override public void BlueToothBtnNew(int value) { }
        @Override public void BlueToothVoltage(int value) { }
        @Override public void RecvActiveTag(ActiveTag activeTag) { }
        @Override public void CmdRespond(String[] strings) { }

        @Override
        public void BlueToothVoltageNew(int voltage, byte battery, byte work, int level2, int level1, int level0) {
            status.add(new int[]{voltage, battery, work, level2, level1, level0});
        }

        @Override
        public void method(byte[] bytes) {
            tags.add(bytes);
        }
    }

    /** A "BlueTooth" reader joined to the reader stand-in as the app does it: scan, then ConnectDev. */
    public static Reader connect(ReaderDevice device, MultiLableCallBack callback) throws InterruptedException {
        Reader reader = new Reader("BlueTooth");
        reader.SetHandle(RuntimeEnvironment.getApplication());
        reader.SetCallBack(callback);
        reader._bles.scanBle();
        reader._bles.StopscanBle();
        assertEquals(ReaderDevice.NAME, reader._bles.GetBleList().get(0).getName());
        reader._bles.ConnectDev(reader._bles.GetBleList().get(0));
        assertTrue("connected", device.awaitConnected(3000));
        return reader;
    }

    /**
     * Checks up to 300 times, 10 ms apart (about 3 s). The final assertion evaluates the condition
     * once more, so a condition that turns true just at the end still passes.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void bluetoothReaderRunsTheReaderThroughItsCommands() throws Exception {
        ReaderDevice device = ReaderDevice.install();
        device.tidUpload = true;
        Events events = new Events();
        Reader reader = connect(device, events);
        assertTrue(reader.SetDevType(0));

        assertTrue(reader.UHF_CMD((byte) 0x17, new Multi_query_epc()));
        await(() -> !events.tags.isEmpty());
        // PC, EPC, TID, RSSI -65.4 dBm, antenna 1: split over BLE packets and joined again
        assertEquals("3000E28011700000020ABCDEF012E2801170200010AB12345678FD7201",
                Conversion.byteArrayToHexString(events.tags.get(0)));
        assertTrue(reader.stopRF());
        await(() -> !device.inventoryRunning());

        // Charging is set before the heartbeat is written, so the status report that answers it
        // carries the charging state.
        device.charging = true;
        reader._bles.writeRXCharacteristic(reader._bles.HeartData);
        await(() -> !events.status.isEmpty());
        assertArrayEquals(new int[]{3950, 2, 0, 4100, 3900, 3500}, events.status.get(0));

        // MainFragment's teardown
        reader.SetHeartThread(false);
        reader.stopRF();
        reader.SetDisNotify(true);
        assertFalse(device.connected());
        reader._bles.disconnect();
        reader.Disconnect();
        assertFalse(reader._bles.isBtnConnect);

        BluetoothDevice dev = reader._bles.GetBleList().get(0);
        reader._bles.ConnectDev(dev);
        reader._bles.ConnectDev(dev); // connecting again releases the GATT client held before
        List<BluetoothGatt> gatts = shadowOf(dev).getBluetoothGatts();
        // The second-to-last GATT client is the one the first of the two ConnectDev calls opened.
        assertTrue(shadowOf(gatts.get(gatts.size() - 2)).isClosed());
        reader._bles.disconnect();
    }

    @Test
    public void recvDataJoinsSplitFramesAndSkipsBadOnes() {
        // No handle or BLE link is made; bytes go straight into RecvData.
        Reader reader = new Reader("BlueTooth");
        Events events = new Events();
        reader.SetCallBack(events);
        Power power = new Power();
        // Builds the power request, which also registers power as the target of the code-12 reply.
        reader.GET_SEND_DATA((byte) 12, power);

        byte[] badSum = Frames.build(12, new byte[]{0, 0, 9, 9});
        // In a frame with four data bytes (header, code, length, data at 3 to 6), index 7 is the
        // checksum. Bumping it makes the frame invalid, so its data 9, 9 must never reach power.
        badSum[7]++;
        byte[] reply = Frames.build(12, new byte[]{0, 0, 22, 23});
        byte[] report = Frames.build(0x97, new byte[]{0x08, 0x00, 0x12, 0x34, (byte) 0xFD, 0x72, 1});
        byte[] stream = new byte[3 + badSum.length + reply.length + report.length];
        stream[0] = 0x55;
        stream[1] = 0x0D;
        stream[2] = (byte) 0xBB;
        System.arraycopy(badSum, 0, stream, 3, badSum.length);
        System.arraycopy(reply, 0, stream, 3 + badSum.length, reply.length);
        System.arraycopy(report, 0, stream, 3 + badSum.length + reply.length, report.length);

        // The first 20 bytes end before the valid reply is complete, so CommandOK is still false.
        reader.RecvData(java.util.Arrays.copyOf(stream, 20));
        assertFalse(CommandType.CommandOK);
        reader.RecvData(java.util.Arrays.copyOfRange(stream, 20, stream.length));
        // The rest completes both frames. Reply data 0, 0, 22, 23 sets read 22 and write 23, and
        // the report reaches method as its data bytes alone. Only one tag arrives, because the bad
        // frame is dropped.
        assertTrue(CommandType.CommandOK);
        assertEquals(22, power.read);
        assertEquals(23, power.write);
        assertEquals(1, events.tags.size());
        assertEquals("08001234FD7201", Conversion.byteArrayToHexString(events.tags.get(0)));
    }

    @Test
    public void getSendDataBuildsTheFrameAndMarksTheThreadedCommands() {
        Reader reader = new Reader("BlueTooth");
        Multi_query_epc query = new Multi_query_epc();
        query.query_total = 0x0102;
        // The expected frame is BB header, code 17, length 02, data 01 02, checksum 1C (0x17 +
        // 0x02 + 0x01 + 0x02), then 0D 0A.
        assertEquals("BB170201021C0D0A", Conversion.byteArrayToHexString(reader.GET_SEND_DATA((byte) 0x17, query)));
        // The flag follows the last command built: 0x17, 0xF5, 0xF6 and 0x9A set it, and 0x18, 12
        // and 0xD0 clear it.
        assertTrue(reader.Get_JudgeThreadRemark());
        for (byte code : new byte[]{(byte) 0xF5, (byte) 0xF6, (byte) 0x9A}) {
            reader.GET_SEND_DATA(code, null);
            assertTrue(reader.Get_JudgeThreadRemark());
        }
        for (byte code : new byte[]{0x18, 12, (byte) 0xD0}) {
            reader.GET_SEND_DATA(code, null);
            assertFalse(reader.Get_JudgeThreadRemark());
        }
        // UHFClient.mUHF is static, so getInstance here returns the client the reader already
        // opened and must not replace it.
        uhf.api.UHF uhf = UHFClient.mUHF;
        assertNotNull(UHFClient.getInstance()); // the client the reader opened, kept and not opened again
        assertSame(uhf, UHFClient.mUHF);
        UHFClient.Disconnect();
        assertFalse(reader.SetDevType(0));
    }
}
