/*
 * Checks TidHandle.parse on tag report payloads built from hex strings: with a TID section,
 * without one, and with too few bytes.
 */
package see.rfid.antifake.ui.main

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import see.rfd.door.models.Chip

/** Tag report data part: PC(2) EPC(n) [TID(12)] RSSI(2) ANT(1). */
class TidHandleTest {
    private fun bytes(hex: String) = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    private val epc = "E28011700000020ABCDEF012"

    @Test
    fun reportWithAndWithoutTid() {
        val tid = "E2801170200010AB12345678"
        // The RSSI bytes FD72 are 0xFD72 = -654 as a signed value, which gives "-65.4".
        assertEquals(Chip(epc, tid, "-65.4", 0x3000), TidHandle().parse(bytes("3000$epc${tid}FD7201")))
        assertEquals(Chip(epc, "", "-65.4", 0x3000), TidHandle().parse(bytes("3000${epc}FD7201")))
    }

    @Test
    fun tooShortGivesNull() {
        assertNull(TidHandle().parse(bytes("30")))
        // PC 3000 announces 6 words (12 bytes) of EPC, but only two bytes follow.
        assertNull(TidHandle().parse(bytes("3000E280FD7201")))
    }
}
