/*
 * Every test works on ScrambleTag's static fields, so reset runs both before and after each one.
 * Paths that reach a native method pass when UnsatisfiedLinkError is thrown.
 */
package com.example.ScrambleTag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.example.AnalysisTools.Conversion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Keys, detection, the tag list and the descrambling paths (the three native methods have no library here). */
public class ScrambleTagTest {
    // PC 4000 (8 words), a 16-byte scrambled EPC, RSSI FD72, antenna 1
    private static final byte[] SCRAMBLED = Conversion.toBytes("4000" + "0102030405060708090A0B0C0D0E0F10" + "FD7201");
    /**
     * 24 hex digits: the 12-byte EPC paired with SCRAMBLED's 16-byte one in the last test.
     */
    private static final String PLAIN_EPC = "E28011700000020ABCDEF012";

    @Before
    @After
    public void reset() {
        ScrambleTag.WriteTagIndex = 0;
        ScrambleTag.IsScrambleTag = false;
        ScrambleTag.IsStop = false;
    }

    @Test
    public void fnKeysInterleaveTheBitsOfTheDnBytes() {
        // GetDnData is random, so 50 draws check that every byte stays in 1..254.
        for (int i = 0; i < 50; i++) {
            for (byte d : ScrambleTag.GetDnData()) {
                assertTrue((d & 0xFF) >= 1 && (d & 0xFF) <= 254);
            }
        }
        // Four Dn bytes give eight Fn bytes, that is sixteen hex digits.
        assertEquals("7787888888888888", ScrambleTag.byteArrayToHexString(
                ScrambleTag.GetFnData(new byte[]{(byte) 0xFF, 0, 0, 0})));
        assertEquals("0101020202046E6E", ScrambleTag.byteArrayToHexString(
                ScrambleTag.GetFnData(new byte[]{1, 2, 3, 4})));
    }

    @Test
    public void detectionFollowsTheFnCheck() {
        ScrambleTag.FnData = ScrambleTag.GetFnData(new byte[]{1, 2, 3, 4});
        // Against FnData from 1 2 3 4, the reply 1 1 2 3 leaves IsStop false and 1 1 2 2 sets it.
        ScrambleTag.CheckFnData(new byte[]{1, 1, 2, 3});
        assertFalse(ScrambleTag.IsStop);
        ScrambleTag.CheckFnData(new byte[]{1, 1, 2, 2});
        assertTrue(ScrambleTag.IsStop);
        // DetectionMethod turns a set IsStop into IsScrambleTag on and IsStop off.
        ScrambleTag.DetectionMethod();
        assertTrue(ScrambleTag.IsScrambleTag);
        assertFalse(ScrambleTag.IsStop);
    }

    @Test
    public void tagListLooksUpBothWays() {
        ScrambleTag.AddScrambleTagList("3000AABB", "11223344");
        // A second entry for the same EPC is not added: the index stays 1, and the first scrambled
        // value is the one found.
        ScrambleTag.AddScrambleTagList("3000AABB", "55667788");
        assertEquals(1, ScrambleTag.WriteTagIndex);
        assertEquals("0", ScrambleTag.GetFilterType(ScrambleTag.toBytes("3000AABB")));
        assertArrayEquals(ScrambleTag.toBytes("11223344"), ScrambleTag.FilterDataAlgorithm(ScrambleTag.toBytes("3000AABB")));
        byte[] unknown = ScrambleTag.toBytes("3000CCDD");
        // An EPC not in the list comes back as the same array.
        assertSame(unknown, ScrambleTag.FilterDataAlgorithm(unknown));
        assertArrayEquals(ScrambleTag.toBytes("3000AABB"),
                ScrambleTag.GetScrambleTagEPC_Single(ScrambleTag.toBytes("11223344")));
    }

    @Test
    public void descramblingNeedsTheNativeLibraryOnlyForNewLongTags() {
        // PC 3000 means a 12-byte EPC; such a report comes back as the same array, untouched.
        byte[] shortTag = Conversion.toBytes("3000" + PLAIN_EPC + "FD7201");
        assertSame(shortTag, ScrambleTag.GetScrambleTagEPC(shortTag));
        // A 16-byte EPC ending in four zero bytes is also left as it is.
        byte[] zeroTail = Conversion.toBytes("4000" + "0102030405060708090A0B0C00000000" + "FD7201");
        assertSame(zeroTail, ScrambleTag.GetScrambleTagEPC(zeroTail));

        ScrambleTag.IsScrambleTag = true;
        // Length byte 0x15 is 21, the size of SCRAMBLED.
        byte[] frame = Conversion.toBytes("BB9715" + Conversion.bytesToHexString(SCRAMBLED) + "000D0A");
        assertThrows(UnsatisfiedLinkError.class, () -> Conversion.Get_97_TagsData(frame, 0));
        assertThrows(UnsatisfiedLinkError.class, () -> ScrambleTag.WriteDataAlgorithm_Method(SCRAMBLED));

        // A tag descrambled before is found in the list: PC, the plain EPC, then RSSI and antenna
        ScrambleTag.AddScrambleTagList(PLAIN_EPC, "0102030405060708090A0B0C0D0E0F10");
        // The PC stays 4000 even though the EPC is now 12 bytes.
        assertEquals("4000" + PLAIN_EPC + "FD7201",
                Conversion.byteArrayToHexString(Conversion.Get_97_TagsData(frame, 0)));
    }
}
