/*
 * Drives the logged-in main screen against a ReaderDevice through Robolectric's Bluetooth. It
 * covers connecting through the scan screen, starting and stopping inventory, turning tag reports
 * into server rows and a QR code, battery status reports, and the event-bus codes the fragment
 * reacts to. The top-level helpers openMain, connect and closeMain are shared with other test
 * classes. setUp installs the device before openMain, and closeMain undoes openMain. Much of the
 * checked state lives in MainFragment's companion (working, macaddress, power and charge state,
 * readerController), so tests read it directly, and waitFor polls until asynchronous replies land.
 */
package see.rfid.antifake.ui.main

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.utils.bindingAdapter
import com.drake.channel.EventChannel
import com.drake.channel._channel
import com.drake.channel.sendEvent
import com.drake.net.NetConfig
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.hjq.bar.TitleBar
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import java.time.Duration
import kotlinx.coroutines.channels.ReceiveChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import see.rfd.door.models.KeyValueInfo
import see.rfd.door.models.QrcodeInfo
import see.rfid.antifake.AppTestSupport.current
import see.rfid.antifake.AppTestSupport.navHost
import see.rfid.antifake.AppTestSupport.serverToken
import see.rfid.antifake.AppTestSupport.startMain
import see.rfid.antifake.AppTestSupport.toast
import see.rfid.antifake.AppTestSupport.waitFor
import see.rfid.antifake.MainActivity
import see.rfid.antifake.R
import see.rfid.antifake.ui.device.DeviceScanFragment
import see.rfid.antifake.utils.EncryptUtil
import standin.reader.ReaderDevice

/** The main screen of a logged-in user (shared with DeviceSettingFragmentTest). */
internal fun openMain(): MainActivity {
    // Screens of earlier tests are never destroyed and would still take the event bus's events (a connect event
    // makes each of them switch TID upload on, racing the reader's replies): close their subscriptions.
    EventChannel::class.java.getDeclaredField("subscriptions").run { isAccessible = true; get(_channel) as Set<*> }
        .forEach { (it as ReceiveChannel<*>).cancel() }
    // Fine location is granted beforehand so the connect tab need not stop to ask for it.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION)
    // A server token starts the activity already logged in, so it lands on MainFragment.
    val activity = startMain(serverToken())
    waitFor { current(activity) is MainFragment }
    return activity
}

internal fun closeMain(activity: MainActivity) {
    // Stops the heartbeat, then removes the nav host so the fragment's views go away within this
    // test, and last clears the static state.
    MainFragment.readerController.SetHeartThread(false)
    activity.supportFragmentManager.beginTransaction().remove(navHost(activity)).commitNowAllowingStateLoss()
    MainFragment.reset()
    MainFragment.working = false
}

internal fun MainActivity.main() = current(this) as MainFragment

internal fun MainFragment.tab(i: Int): TextView = binding.navigationBar.getTabView(i)

/** Connects the reader the app's way: tab 1, the scan screen's row, its connect button. */
internal fun connect(activity: MainActivity, reader: ReaderDevice): MainFragment {
    (current(activity) as? MainFragment)?.tab(1)?.performClick()
    val list = scanList(activity)
    waitFor { list.findViewHolderForAdapterPosition(0) != null }
    list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.connect_btn).performClick()
    // The connect event makes the screen switch TID upload on, so waiting for that keeps later
    // commands from racing its reply.
    waitFor { current(activity) is MainFragment && reader.tidUpload }
    return activity.main()
}

private fun scanList(activity: MainActivity): RecyclerView {
    waitFor { current(activity) is DeviceScanFragment }
    return current(activity)!!.requireView().findViewById(R.id.recyclerView)
}

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {
    private lateinit var reader: ReaderDevice
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        reader = ReaderDevice.install()
        activity = openMain()
    }

    @After
    fun tearDown() = closeMain(activity)

    private val adapter get() = BluetoothAdapter.getDefaultAdapter()

    /**
     * The list's models as KeyValueInfo rows; empty while the adapter has none.
     */
    private fun rows() = activity.main().binding.recyclerView.bindingAdapter.models.orEmpty().map { it as KeyValueInfo }

    /** The last command the reader got, heartbeats left out. */
    private fun lastCmd() = reader.received.last { it[1] != 0xD0.toByte() }[1].toInt() and 0xFF

    /** The text of the state shown (loading or empty), null for the list. */
    private fun stateText(main: MainFragment) =
        main.binding.state.children.first { it.isVisible }.findViewById<TextView>(R.id.loading_tv)?.text

    /**
     * Collects the text of every TextView under a view, depth first; views of other kinds add
     * nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else (v as? ViewGroup)?.children?.flatMap { texts(it) }?.toList().orEmpty()

    private fun expectToast(text: String) = waitFor { toast() == text }

    /**
     * Sends one heartbeat frame to the reader so a status report comes back, then waits until done
     * holds.
     */
    private fun status(done: () -> Boolean) {
        MainFragment.readerController._bles.writeRXCharacteristic(MainFragment.readerController._bles.HeartData)
        waitFor(done = done)
    }

    @Test
    fun scanScreenListsReadersByMacAndConnectsOne() {
        activity.main().tab(1).performClick()
        val list = scanList(activity)
        // At first only the installed reader is listed.
        waitFor { list.adapter!!.itemCount == 1 }
        val other = adapter.getRemoteDevice("11:22:33:44:55:66").also { shadowOf(it).setName("AB-READER") }
        val again = adapter.getRemoteDevice(ReaderDevice.ADDRESS)
        val twin = adapter.getRemoteDevice("02:00:00:00:00:02").also { shadowOf(it).setName("02-TWIN") }
        // Results go by hand to every registered scan callback: a new device, the known reader
        // again with a new RSSI, and one other device twice.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach {
            it.onScanResult(1, ScanResult(other, null, -40, 0))
            it.onScanResult(1, ScanResult(again, null, -41, 0))
            it.onScanResult(1, ScanResult(twin, null, -50, 0)) // two adverts close together: still one row
            it.onScanResult(1, ScanResult(twin, null, -51, 0))
        }
        val row = { list.findViewHolderForAdapterPosition(0)!!.itemView }
        // Row 0 remains the known reader, with its RSSI moved to the later -41 instead of a new
        // row being added.
        waitFor { row().findViewById<TextView>(R.id.rssi_tv).text == "RSSI: -41" && list.adapter!!.itemCount >= 2 }
        // Ten short idle rounds give any late extra row time to appear before the count is
        // checked.
        repeat(10) { waitFor { true }; Thread.sleep(20) }
        // Three devices sent four adverts, yet only two rows exist.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(ReaderDevice.NAME, row().findViewById<TextView>(R.id.name_tv).text)
        current(activity)!!.requireView().findViewById<TitleBar>(R.id.title_bar).rightView.performClick() // rescan
        // Rescan empties the list at once, and the reader comes back as scanning goes on.
        assertEquals(0, list.adapter!!.itemCount)
        waitFor { list.adapter!!.itemCount == 1 }

        val main = connect(activity, reader)
        assertEquals("已连接设备:02-READER", main.binding.titleBar.title)
        assertEquals("断开设备", main.tab(1).text)
        // The MAC is stored with dashes where the address has colons.
        assertEquals("02-00-00-00-00-01", MainFragment.macaddress)
        // The connecting dialog's text is found by walking its view tree.
        assertTrue("蓝牙连接..." in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        assertTrue(reader.connected())
    }

    @Test
    fun connectTabNeedsBluetoothAndAsksForLocation() {
        shadowOf(adapter).setEnabled(false)
        activity.main().tab(1).performClick()
        // With Bluetooth off, the tab only toasts.
        assertEquals("操作出错: 蓝牙不支持或者未打开蓝牙", toast())
        shadowOf(adapter).setEnabled(true)
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION)
        activity.main().tab(1).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        scanList(activity) // the scan screen opens all the same
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION)
        // The result is delivered by hand with 0, which is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        expectToast("获取权限成功: 获取蓝牙扫描权限成功")
    }

    @Test
    fun connectTabAsksThenTearsTheReaderDown() {
        val main = connect(activity, reader)
        main.tab(1).performClick()
        // Confirming the dialog disconnects and resets the MAC, the connect flag, the title and
        // the tab text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        waitFor { !reader.connected() && main.binding.titleBar.title == "未连接RFID设备" }
        assertFalse(MainFragment.readerController._bles.isBtnConnect)
        assertEquals("", MainFragment.macaddress)
        assertEquals("连接设备", main.tab(1).text)
    }

    @Test
    fun scanTabStartsAndStopsTheReader() {
        activity.main().tab(0).performClick()
        assertEquals("操作有误: 设备未连接,请先点击连接设备", toast())

        val main = connect(activity, reader)
        // With no tags, no report can end the scan, so the running state can be checked.
        reader.tags.clear()
        main.tab(0).performClick()
        waitFor { reader.inventoryRunning() }
        // Starting sends command 0x17, and stopping later sends 0x18.
        assertEquals(0x17, lastCmd())
        assertTrue(MainFragment.working)
        assertEquals("停止扫描", main.tab(0).text)
        waitFor { stateText(main) == "正在扫描防伪标签..." }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the start tip goes by itself
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<QMUITipDialog>().none { it.isShowing })

        ShadowAlertDialog.reset()
        main.tab(1).performClick() // no disconnecting while scanning
        assertEquals("操作出错: 请先停止扫描芯片", toast())
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())

        main.tab(0).performClick()
        waitFor { !reader.inventoryRunning() }
        assertEquals(0x18, lastCmd())
        assertFalse(MainFragment.working)
        assertEquals("扫描芯片", main.tab(0).text)
        assertEquals("02-READER: 已停止扫描芯片", toast())
        waitFor { stateText(main) == "暂无防伪标签信息" }
    }

    @Test
    fun tagReportOfAMetalChipBecomesServerRowsAndQrCode() {
        reader.tags[0].epc = "242400000000000000000001" // a paper chip and a short EPC: passed over
        reader.tags += ReaderDevice.Tag("E2801170000002AB", "E2801170200010AB12345679")
        val main = connect(activity, reader)
        main.tab(0).performClick()
        // After these rounds nothing has been picked: currentChip is still empty and inventory is
        // still running.
        repeat(10) { waitFor { true }; Thread.sleep(60) }
        assertEquals("", main.currentChip)
        assertTrue(reader.inventoryRunning())

        // The new 24-digit EPC makes the tag's next report pick the chip.
        reader.tags[0].epc = "E28011700000020ABCDEF012"
        // The server answers the chip's TID with seven rows.
        waitFor { rows().size == 7 }
        assertEquals(listOf("芯片号(点击生成二维码)", "序列号", "生产日期", "客户名称", "生产工厂", "可用日期", "批次号"),
            rows().map { it.key })
        assertEquals(listOf("E2801170200010AB12345678", "SN-2024-000123", "2024-03-15"), rows().take(3).map { it.value })
        val qr = main.qrcode!!
        val px = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        // ZXing decodes the QR bitmap's pixels, and the text it gives is AES-encrypted JSON for
        // QrcodeInfo.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, px)))).text
        val info = Gson().fromJson(EncryptUtil.aesDecrypt(text), QrcodeInfo::class.java)
        assertEquals(listOf("E2801170200010AB12345678", "2026-03-15", "B20240315-01"), listOf(info.UID, info.ActiveDate, info.Batch))
        // Sig must be 32 lowercase hex digits.
        assertTrue(info.Sig.matches(Regex("[0-9a-f]{32}")))
        assertFalse(reader.inventoryRunning()) // stopped for the check

        main.tab(0).performClick() // stop, then scan again for an unknown chip
        // With this TID the server finds no product, giving a single error row.
        reader.tags[0].tid = "E2801170200010AB00000000"
        main.tab(0).performClick()
        waitFor { rows().size == 1 }
        assertEquals("错误信息" to "防伪标签未找到对应产品信息", rows()[0].key to rows()[0].value)

        main.tab(0).performClick() // stop, then scan again with the server out of reach
        NetConfig.host = "https://web.rfid-service.example:1/CS/"
        main.tab(0).performClick()
        waitFor { rows().singleOrNull()?.value == "请求发生错误" }
    }

    @Test
    fun uidRowOpensTheQrCode() {
        val main = connect(activity, reader)
        main.tab(0).performClick()
        waitFor { rows().size == 7 }
        // A lambda, so the view holder is looked up again after each click.
        val uidRow = { main.binding.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.card_view) }
        uidRow().performClick()
        val viewer = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ImageView
        // The identity check shows the dialog displays the very bitmap held in qrcode.
        assertTrue((viewer.drawable as BitmapDrawable).bitmap === main.qrcode)

        // With no bitmap, the row click toasts instead of opening a viewer.
        main.qrcode = null
        uidRow().performClick()
        assertEquals("操作出错: 二维码生成有误", toast())
    }

    @Test
    fun statusReportsUpdateBatteryAndScanState() {
        val main = connect(activity, reader)
        reader.tags.clear()
        main.tab(0).performClick()
        status { MainFragment.powerState == "电量中等" } // 3950 mV between level1 and level2
        assertEquals("充电未知", MainFragment.chargeState)

        // 3400 mV drops to the warning level, which also shows the low-battery toast.
        reader.voltage = 3400
        status { MainFragment.powerState == "电量告警" }
        expectToast("电量警告: 蓝牙设备电量不足,请及时充电")
        // Toasts counted so far; the later reports must add none.
        val warned = ShadowToast.shownToastCount()
        reader.voltage = 3300
        status { MainFragment._voltage == 3300 }
        main.tempTime = 0 // as if 10 s had passed: still no warning while charging
        reader.onCharger = true
        reader.charging = true
        reader.voltage = 3200
        // On the charger and charging, the state reads as charging and no warning toast is shown.
        status { MainFragment.chargeState == "正在充电" && MainFragment._voltage == 3200 }
        reader.charging = false
        // Still on the charger but no longer charging reads as fully charged.
        status { MainFragment.chargeState == "已充满电" }
        assertEquals(warned, ShadowToast.shownToastCount())

        MainFragment.readerController.stopRF() // the reader stops on its own
        // The next status report shows the reader idle, which clears working and then resets the
        // tab.
        status { !MainFragment.working }
        waitFor { main.tab(0).text == "扫描芯片" }
    }

    @Test
    fun eventCodesThatOnlyWarn() {
        MainFragment.readerController.SetFailedTimes(3)
        for ((code, text) in listOf(40001 to "操作出错: TID无效", 500 to "操作出错: 防伪标签验证出错",
            501 to "操作出错: 防伪标签未找到对应产品信息", 0 to "操作出错: 设备没有连接",
            2 to "操作有误: 设备未连接,请先点击连接设备")) {
            // Each code posted on the event bus here only gives a toast.
            sendEvent(code)
            expectToast(text)
        }
        assertEquals(10, MainFragment.readerController._bles.FailedTimes)
    }

    @Test
    fun eventCodesThatDriveScanning() {
        val main = connect(activity, reader)
        reader.tags.clear()
        // Code 23 starts inventory the way the tab does.
        sendEvent(23)
        waitFor { reader.inventoryRunning() && MainFragment.working && main.tab(0).text == "停止扫描" }
        // Code 28 clears the current chip and shows the empty state.
        sendEvent(28)
        waitFor { main.currentChip == null && stateText(main) == "暂无防伪标签信息" }
        // Code 2 stops the scan.
        sendEvent(2)
        waitFor { !reader.inventoryRunning() && !MainFragment.working && main.tab(0).text == "扫描芯片" }
        sendEvent(23)
        waitFor { reader.inventoryRunning() }
        // 40002 toasts and stops the scan.
        sendEvent(40002)
        expectToast("操作出错: 该防伪标签已读取完成")
        waitFor { !reader.inventoryRunning() && !MainFragment.working && main.tab(0).text == "扫描芯片" }
    }

    @Test
    fun eventCodesThatDisconnect() {
        connect(activity, reader)
        // Code 0 while connected cuts the link at both ends.
        sendEvent(0)
        waitFor { !MainFragment.readerController._bles.isBtnConnect && !reader.connected() }
        // Each pass connects again first, then the code toasts and resets the title, tab text, MAC
        // and connect flag.
        for ((code, text) in listOf(-1 to "操作出错: 设备未连接", 7 to "操作出错: 请保持设备通信正常连接")) {
            val main = connect(activity, reader)
            sendEvent(code)
            expectToast(text)
            waitFor { main.binding.titleBar.title == "未连接RFID设备" && main.tab(1).text == "连接设备" }
            assertEquals("", MainFragment.macaddress)
            assertFalse(MainFragment.readerController._bles.isBtnConnect)
        }
    }
}
