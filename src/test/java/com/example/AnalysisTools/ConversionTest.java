package com.example.AnalysisTools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import uhf.api.ActiveTag;

/** The tag decoders and their helpers. */
public class ConversionTest {
    private static byte[] b(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void tagReportDecoders() {
        // frame at index 2: BB 97 len data sum 0D 0A
        byte[] frame = b(0, 0, 0xBB, 0x97, 5, 0x30, 0x00, 0xAA, 0xBB, 0xCC, 0x0F, 0x0D, 0x0A);
        assertArrayEquals(b(0x30, 0x00, 0xAA, 0xBB, 0xCC), Conversion.Get_97_TagsData(frame, 2));

        // 0x17: I 100, Q 100, no gain -> -19.98.. dBm, kept as -199 (dBm x 10) in place of the four raw bytes
        byte[] report17 = b(0xBB, 0x17, 9, 0x30, 0x00, 0xAA, 0xBB, 100, 100, 0, 0, 2);
        assertEquals("3000AABBFF3902", Conversion.byteArrayToHexString(Conversion.Get_17_TagsData(report17, 0)));

        ActiveTag active = Conversion.Get_F1_TagsData(b(0xBB, 0xF1, 7, 0, 1, 2, 3, 4, 5, 72), 0, 10);
        assertEquals("0102030405", active.ID);
        assertEquals("-72", active.bRssi);
    }

    @Test
    public void temperatureTagDecoders() {
        // LTU31: NTC2 17, NTC1 0, reference 101.00; PC 1000 (2 words); RSSI word FE00 -> -51.2
        byte[] t31 = b(0, 0, 0, 0, 0, 0x00, 0x11, 0, 0, 0, 0, 0x27, 0x74, 0x10, 0x00, 0xAA, 0xBB, 0xCC, 0xDD, 0xFE, 0x00);
        assertArrayEquals(new String[]{"", "F8", "AABBCCDD", "-51.2", "11.74", "(T31)", ""},
                Conversion.Get_LTU31_TagsData(t31, 0));
        byte[] t32 = t31.clone();
        t32[11] = 0;
        t32[12] = 0;
        t32[7] = 0x0E;
        t32[8] = (byte) 0xA9;  // 3753 / 375.3 = 10 -> 36.75
        assertEquals("36.75", Conversion.Get_LTU32_TagsData(t32, 0)[4]);
        t32[7] = 0;
        t32[8] = 0;            // 172.9 is above 125: x 1.25 - 25
        assertArrayEquals(new String[]{"", "F8", "AABBCCDD", "-51.2", "191.1", "(T32)", ""},
                Conversion.Get_LTU32_TagsData(t32, 0));

        // 0x79: PC 0800 (1 word), two length-prefixed blocks, then type 2 (temperature) or 4 (I/Q RSSI)
        byte[] t79 = b(0, 0, 0, 0, 0x08, 0x00, 0xE2, 0x80, 2, 0x11, 0x22, 1, 0x33, 2, 0xFD, 0x80, 0, 0);
        assertArrayEquals(new String[]{"", "79", "E2-80", "-64.0", "11-22", "33"}, Conversion.Get_79_TagsData(t79, 0));
        byte[] iq = b(0, 0, 0, 0, 0x08, 0x00, 0xE2, 0x80, 0, 0, 4, 100, 100, 0, 0);
        assertEquals("-19.9", Conversion.Get_79_TagsData(iq, 0)[3]);
    }

    @Test
    public void sensorTagDecoders() {
        // LTU27: length 14, PC 0800, EPC E280, one data byte, temperature 00FA -> 25.0, humidity word F3E8
        byte[] t27 = b(0, 0, 14, 0x08, 0x00, 0xE2, 0x80, 0x55, 0x00, 0xFA, 33, 0xF3, 0xE8, 0x27, 0x10, 0, 0);
        assertArrayEquals(new String[]{"", "F7", "E2-80", "25.0", "41.81", "(T27)", ""},
                Conversion.Get_LTU27_TagsData(t27, 0));
        t27[11] = 0;
        t27[12] = 0;
        assertEquals("\u65e0\u6548", Conversion.Get_LTU27_TagsData(t27, 0)[4]);

        // RFM: 12-byte EPC, temperature 25.6, 3 channels; (1000-1200)*(607-100)/(1100-100) is -101 in int arithmetic
        byte[] rfm = b(0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0x01, 0x00, 50, 3,
                0x02, 0x5F, 0x04, 0xB0, 0x03, 0xE8, 0x00, 0x64, 0x04, 0x4C, 0x08, 0x00, 0xE2, 0x80);
        assertArrayEquals(new String[]{"", "F8", "E2-80", "25.6", "29.9", "(RFM_3)", "01-02-03-04-05-06-07-08-09-0A-0B-0C"},
                Conversion.Get_RFM_TagsData(rfm, 0));

        // NMV2D: 500 minus 10 (sign byte 1) -> 23.07; PC 0800, EPC E280, temperature 00C8 -> 20.0
        byte[] nmv = b(0, 0, 0, 0, 0, 0x01, 0xF4, 1, 10, 0x08, 0x00, 0xE2, 0x80, 0x00, 0xC8, 0);
        assertArrayEquals(new String[]{"", "F8", "E2-80", "20.0", "23.07", "(NMV2D)", ""},
                Conversion.Get_NMV2D_TagsData(nmv, 0));
    }

    @Test
    public void helpers() {
        assertEquals(12, Conversion.calculate_pc((byte) 0x30, (byte) 0x80));
        assertEquals(32, Conversion.calculate_pc((byte) 0x80, (byte) 0x00));
        assertEquals("0A-FF", Conversion.epc_format(b(0x0A, 0xFF), 0, (byte) 2));
        assertEquals("0A", Conversion.bytes2HexString((byte) 10));
        assertArrayEquals(b(0x0A, 0xFF), Conversion.toBytes("0aFF"));
        assertEquals("0aff", Conversion.bytesToHexString(b(0x0A, 0xFF)));
        assertEquals(0xFD72, Conversion.byteArrayToInt(b(0xFD, 0x72)));
        assertEquals(0xFD72, Conversion.BytesToInt(b(0xFD, 0x72)));
        assertArrayEquals(b(0xFD, 0x72), Conversion.IntToRssi(-654));
    }
}
