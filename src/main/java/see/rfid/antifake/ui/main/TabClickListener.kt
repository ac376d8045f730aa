/*
 * Handles taps on the bottom navigation bar. Tab 0 starts or stops chip reading while connected.
 * Tab 1 checks that Bluetooth is on, asks for the location permission if needed, then either opens
 * device scanning or offers to disconnect the reader. Connection and reading state live in
 * MainFragment's companion, so this reflects work started elsewhere. Every select event returns
 * true.
 */
package see.rfid.antifake.ui.main

import android.view.View
import androidx.navigation.fragment.findNavController
import com.clj.fastble.BleManager
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lxj.xpopup.XPopup
import com.next.easynavigation.view.EasyNavigationBar
import see.rfid.antifake.R
import see.rfid.antifake.core.requestBluetoothPermission
import see.rfid.antifake.core.showErrorToast
import see.rfid.antifake.ui.main.MainFragment.Companion.checkConnect
import see.rfid.antifake.ui.main.MainFragment.Companion.readerController
import see.rfid.antifake.ui.main.MainFragment.Companion.reset
import see.rfid.antifake.ui.main.MainFragment.Companion.working

class TabClickListener constructor(private val fragment: MainFragment) :
    EasyNavigationBar.OnTabClickListener {

    override fun onTabSelectEvent(view: View?, position: Int): Boolean {
        when (position) {
            0 -> {
                // Nothing happens on this tab unless a reader is connected.
                if (checkConnect()) {
                    if (working) {
                        fragment.stopRead()
                    } else {
                        fragment.startRead()
                        // The current chip is cleared after reading starts, so the next read
                        // begins with no chip set.
                        fragment.currentChip = ""
                    }
                }
            }
            1 -> {
                val bleManager = BleManager.getInstance()
                // A phone with Bluetooth off or unsupported stops here, before any permission
                // request or navigation.
                if (!bleManager.isBlueEnable) {
                    fragment.showErrorToast("蓝牙不支持或者未打开蓝牙")
                    return true
                }
                if (!XXPermissions.isGrantedPermission(
                        fragment.requireActivity(),
                        Permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    // There is no return after this request, so the connection check below runs
                    // right away whatever the outcome.
                    requestBluetoothPermission(fragment.requireActivity())
                }
                // Without a connection the tap goes to the device scan screen; with one it offers
                // to disconnect.
                if (!checkConnect(false)) {
                    fragment.findNavController()
                        .navigate(R.id.action_mainFragment_to_deviceScanFragment)
                } else {
                    // Disconnecting is refused while a read is running.
                    if (working) {
                        fragment.showErrorToast("请先停止扫描芯片")
                        return true
                    }
                    XPopup.Builder(fragment.requireActivity())
                        .asConfirm("断开连接", "确定断开蓝牙设备?") {
                            // The same teardown as MainFragment's -1 event: heartbeat, RF, the link
                            // and the reader, then shared state and the UI.
                            readerController.SetHeartThread(false)
                            // Stops the RF field before the link is dropped.
                            readerController.stopRF()
                            readerController.SetDisNotify(true)
                            readerController._bles.disconnect()
                            readerController.Disconnect()
                            // Shared state is reset before the UI shows the disconnected state.
                            reset()
                            fragment.changeConnectState(false)
                        }.show()
                }
            }
        }
        return true
    }

    override fun onTabReSelectEvent(view: View?, position: Int): Boolean {
        // A second tap on the already selected tab returns false and does nothing here.
        return false
    }
}
