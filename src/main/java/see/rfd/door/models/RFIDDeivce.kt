/*
 * Pairs a fixed address string with a replaceable BleDevice handle.
 */
package see.rfd.door.models

import com.clj.fastble.data.BleDevice

data class RFIDDeivce(
    val address: String,
    var device:BleDevice
)
