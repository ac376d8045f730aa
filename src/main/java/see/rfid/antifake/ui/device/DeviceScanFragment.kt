/*
 * Shows the nearby Bluetooth LE devices whose names begin with "02" and lets the user connect one.
 * onViewCreated wires the title bar, sets up the list adapter with an empty list, installs a scan
 * rule and calls scanDevice. Each scan result is checked on an IO coroutine scope. It is then
 * merged into the adapter list on the main thread by MAC address, either replacing an existing row
 * or appending a new one. Tapping a row's connect button connects through
 * MainFragment.readerController, sends the chosen RFIDDeivce as an event and navigates back, and
 * onDestroy cancels the scan.
 */
package see.rfid.antifake.ui.device

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.data.BleScanState
import com.clj.fastble.scan.BleScanRuleConfig
import com.drake.brv.utils.bindingAdapter
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.drake.channel.sendEvent
import com.hjq.bar.OnTitleBarListener
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import see.rfd.door.models.RFIDDeivce
import see.rfd.door.utils.FragmentViewBindingDelegate
import see.rfid.antifake.R
import see.rfid.antifake.core.showErrorToast
import see.rfid.antifake.core.showMotionToast
import see.rfid.antifake.core.showSuccessToast
import see.rfid.antifake.databinding.DeviceScanFragmentBinding
import see.rfid.antifake.ui.main.MainFragment

class DeviceScanFragment : Fragment(R.layout.device_scan_fragment) {

    private val binding: DeviceScanFragmentBinding by FragmentViewBindingDelegate(
        DeviceScanFragmentBinding::class.java,
        this
    )

    /**
     * Scope on the IO dispatcher that onScanning uses to check each result away from the scan
     * callback before switching to the main thread.
     */
    private val scanThread = CoroutineScope(Dispatchers.IO)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View?) {
                findNavController()
                    .navigateUp()
            }

            override fun onTitleClick(v: View?) {}

            override fun onRightClick(v: View?) {
                // If a scan is already running, the list is cleared and the scan cancelled behind
                // a loading popup. A new scan starts only after the popup closes; when no scan is
                // running, it starts at once.
                if (BleManager.getInstance().scanSate == BleScanState.STATE_SCANNING) {
                    XPopup.Builder(requireActivity())
                        .isDestroyOnDismiss(true)
                        .asLoading("重新扫描...")
                        .show().run {
                            binding.recyclerView.bindingAdapter.mutable.clear()
                            binding.recyclerView.bindingAdapter.notifyDataSetChanged()
                            BleManager.getInstance().cancelScan()

                            // Closes the popup after one second and only then calls scanDevice, so
                            // the new scan begins after cancelScan has been issued.
                            delayDismissWith(1_000L) { scanDevice() }
                        }
                } else {
                    scanDevice()
                }
            }
        })


        // The adapter's mutable list is given a fresh ArrayList, because onScanning adds and
        // replaces items in it directly and notifies the adapter itself.
        binding.recyclerView.linear().setup {
            addType<RFIDDeivce>(R.layout.device_item)

            onBind {
                val model = getModel<RFIDDeivce>()
                findView<TextView>(R.id.name_tv).setText(model.device.name)
                findView<TextView>(R.id.rssi_tv).setText("RSSI: ${model.device.rssi}")
            }

            addClickable(R.id.connect_btn)

            // Runs for taps on connect_btn, registered above with addClickable. If ConnectDev
            // throws, the popup is dismissed and a failure toast naming the device is shown, and
            // the user stays on this screen. On success the event is sent before navigating up.
            onClick {
                val pd = XPopup.Builder(requireActivity())
                    .isDestroyOnDismiss(true)
                    .asLoading("连接设备...")
                    .show()

                try {
                    MainFragment.readerController._bles.ConnectDev(getModel<RFIDDeivce>().device.device)

                    sendEvent(getModel<RFIDDeivce>())

                    pd.dismiss()

                    findNavController()
                        .navigateUp()
                } catch (e: Exception) {
                    pd.dismiss()
                    this@DeviceScanFragment.showErrorToast("连接失败",
                        getModel<RFIDDeivce>().device.name)
                }
            }
        }.mutable = ArrayList()

        // The rule sets a scan timeout of -1 and is installed before the first scanDevice call, so
        // the first scan and every rescan from the title bar use it.
        val scanRuleConfig = BleScanRuleConfig.Builder()
            .setScanTimeOut(-1)
            .build()
        BleManager.getInstance().initScanRule(scanRuleConfig)

        scanDevice()
    }

    private fun scanDevice() {
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                this@DeviceScanFragment.showSuccessToast("设备扫描开始")
            }

            override fun onScanning(bleDevice: BleDevice) {
                scanThread.launch {

                    // Devices with a null or empty name are dropped before the prefix check.
                    if (bleDevice.name != null && !bleDevice.name.isNullOrEmpty()) {

                        // Only devices whose name starts with "02" are listed
                        if (bleDevice.name.startsWith("02")) {

                            // Adapter list reads, changes and notifications are made on the main thread.
                            withContext(Dispatchers.Main) {
                                // Rows are keyed by MAC address. A device seen again, for example
                                // with a new RSSI, replaces its row at index and rebinds only that
                                // row. On its first sighting it is appended, and size - 1 is its
                                // new last position.
                                val index = binding.recyclerView.bindingAdapter.mutable
                                    .indexOfFirst { (it as RFIDDeivce).address == bleDevice.mac }
                                if (index != -1) {
                                    binding.recyclerView.bindingAdapter.mutable[index] =
                                        RFIDDeivce(bleDevice.mac, bleDevice)

                                    binding.recyclerView.bindingAdapter.notifyItemChanged(index)
                                } else {
                                    binding.recyclerView.bindingAdapter.mutable.add(
                                        RFIDDeivce(
                                            bleDevice.mac,
                                            bleDevice
                                        )
                                    )
                                    binding.recyclerView.bindingAdapter.notifyItemInserted(
                                        binding.recyclerView.bindingAdapter.mutable.size - 1
                                    )
                                }
                            }
                        }
                    }
                }
            }

            override fun onScanFinished(scanResultList: List<BleDevice>?) {
                try {
                    // Any exception from showing this toast is caught and ignored, so the finished
                    // callback never throws.
                    this@DeviceScanFragment.showMotionToast(
                        "设备扫描已停止",
                        style = "INFO",
                        duration = 2000L
                    )
                } catch (_: Exception) {
                }
            }
        })
    }

    override fun onDestroy() {
        // Cancels the shared BleManager scan when the fragment is destroyed, so scanning started
        // here ends when the screen is destroyed.
        BleManager.getInstance().cancelScan()
        super.onDestroy()
    }
}
