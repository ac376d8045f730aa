/*
 * Waits half a second, logs the BLE connection state of the device, then calls handleSetTID(true)
 * on the shared reader controller.
 */
package see.rfid.antifake.ui.main

import android.util.Log
import com.clj.fastble.BleManager
import kotlinx.coroutines.delay
import see.rfd.door.models.RFIDDeivce
import see.rfid.antifake.ui.device.handleSetTID

suspend fun logConnectAndSetTid(it: RFIDDeivce) {
    delay(500)
    Log.e(
        "连接",
        BleManager.getInstance().getConnectState(it.device).toString()
    )
    MainFragment.readerController.handleSetTID(true)
}
