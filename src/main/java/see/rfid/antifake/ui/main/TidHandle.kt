package see.rfid.antifake.ui.main

import com.example.AnalysisTools.Conversion
import see.rfd.door.models.Chip

/**
 * Reads a tag report's data part: PC(2) EPC(n) [TID(12)] RSSI(2) ANT(1), n from the PC word.
 */
class TidHandle {

    // null when the bytes are too short to hold a report; TID is "" when the report carries none.
    fun parse(bytes: ByteArray): Chip? {
        if (bytes.size < 2) return null
        val epcEnd = 2 + Conversion.calculate_pc(bytes[0], bytes[1])
        val rssiStart = bytes.size - 3
        if (epcEnd < 2 || rssiStart < epcEnd) return null
        val tid = if (rssiStart - epcEnd >= TID_LENGTH) hex(bytes, epcEnd, epcEnd + TID_LENGTH) else ""
        // RSSI: signed big-endian, dBm x 10
        val rssi = Conversion.byteArrayToInt(bytes.copyOfRange(rssiStart, rssiStart + 2)).toShort() / 10.0
        return Chip(
            EPC = hex(bytes, 2, epcEnd),
            TID = tid,
            rssi = rssi.toString(),
            PC = Conversion.byteArrayToInt(bytes)
        )
    }

    private fun hex(bytes: ByteArray, from: Int, to: Int): String =
        Conversion.bytesToHexString(bytes.copyOfRange(from, to)).uppercase()

    private companion object {
        const val TID_LENGTH = 12
    }
}
