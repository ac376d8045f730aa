/*
 * Each block is compared as one hex string, so any change in a field's width or order fails the
 * whole assertion.
 */
package com.example.z_android_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.example.AnalysisTools.Conversion;

import org.junit.Test;

/** The configuration blocks MachineSendData packs. */
public class MachineSendDataTest {
    private final MachineSendData data = new MachineSendData();

    @Test
    public void communicationInfoPacksTheFieldsBackToBack() {
        // The MAC takes 6 bytes and each of the five addresses takes 4; 5000 and 300 become
        // big-endian 1388 and 012C, followed by one byte.
        byte[] b = data.SetCommunicationInfo("00-1A-2B-3C-4D-5E", "192.168.1.200", "255.255.255.0", "192.168.1.1",
                "8.8.8.8", "114.114.114.114", 5000, 300, (byte) 9);
        assertEquals("001A2B3C4D5E" + "C0A801C8" + "FFFFFF00" + "C0A80101" + "08080808" + "72727272" + "1388" + "012C"
                + "09", Conversion.byteArrayToHexString(b));
    }

    @Test
    public void simConfigPadsTextToSixteenByteSlots() {
        // Each text gets 16 zero-padded bytes, the port 8080 becomes 1F90, and six zero bytes end
        // the block.
        byte[] b = data.SetSIMConfig("cmnet", "1234", "SN0001", "10.0.0.2", 8080);
        assertEquals("636D6E6574" + "00".repeat(11) + "31323334" + "00".repeat(12) + "534E30303031" + "00".repeat(10)
                + "0A000002" + "1F90" + "00".repeat(6), Conversion.byteArrayToHexString(b));
        // A text longer than 16 bytes does not fit its slot and throws.
        assertThrows(IndexOutOfBoundsException.class,
                () -> data.SetSIMConfig("an-apn-of-17-char", "1234", "SN", "10.0.0.2", 1));
    }

    @Test
    public void wifiConfigKeepsDns1AsTextAndTheRestAsBytes() {
        // Only dns1 is written as ASCII, in 16 bytes; the SSID gets 64 bytes, and 502 becomes
        // 01F6.
        byte[] b = data.SetWifiConfig("8.8.8.8", "MyWifi", "255.255.255.0", "192.168.0.1", "8.8.4.4", "192.168.0.10",
                502, (byte) 3, (byte) 1);
        assertEquals("382E382E382E38" + "00".repeat(9) + "4D7957696669" + "00".repeat(58) + "FFFFFF00" + "C0A80001"
                + "08080404" + "C0A8000A" + "01F6" + "0301" + "0000", Conversion.byteArrayToHexString(b));
    }

    @Test
    public void textHelpersFollowTheirParsingRules() {
        // "ABC" gives AB, then 00 for the lone C.
        assertEquals("AB00", Conversion.byteArrayToHexString(data.StrToHexByte("ABC")));
        // Only the low byte of 300 is kept: 300 - 256 = 44 = 0x2C.
        assertEquals("2C", Conversion.byteArrayToHexString(data.StrarrayToBytearray(new String[]{"300"})));
        // Each char becomes its code in unpadded hex: tab is 9, A is 41.
        assertEquals("941", data.convertStringToHex("\tA"));
        assertThrows(NumberFormatException.class, () -> data.StrarrayToBytearray("10.0.x.1".split("\\.")));
    }
}
