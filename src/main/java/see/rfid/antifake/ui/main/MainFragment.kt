/*
 * Drives the main screen of an RFID reader app. It creates one Bluetooth Reader held in the
 * companion object and subscribes to integer event codes that start, stop or tear down tag
 * scanning. It wires a bottom navigation bar and a product list to those same actions. Scan state
 * is spread over the companion flag working and the fragment's readUsering, currentChip, qrcode
 * and qrcodeUrl, and tab taps, event codes and list binding all update it. startRead and stopRead
 * send the reader's query commands, while reader callbacks for voltage and tag data move to an IO
 * coroutine scope.
 */
package see.rfid.antifake.ui.main

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.clj.fastble.data.BleDevice
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.drake.channel.receiveEvent
import com.drake.channel.receiveEventLive
import com.example.z_android_sdk.Reader
import com.google.gson.Gson
import com.hjq.bar.OnTitleBarListener
import com.lxj.xpopup.XPopup
import com.next.easynavigation.view.EasyNavigationBar
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import see.rfd.door.models.Chip
import see.rfd.door.models.RFIDDeivce
import see.rfd.door.utils.FragmentViewBindingDelegate
import see.rfid.antifake.MainActivity
import see.rfid.antifake.R
import see.rfid.antifake.core.showErrorToast
import see.rfid.antifake.core.showSuccessToast
import see.rfid.antifake.databinding.MainFragmentBinding
import see.rfid.antifake.ui.ImageLoader
import uhf.api.ActiveTag
import uhf.api.MultiLableCallBack
import uhf.api.Multi_query_epc
import www.sanju.motiontoast.MotionToast

/**
 * Serves as the reader's MultiLableCallBack: initReader registers this instance with SetCallBack,
 * and of the overrides only BlueToothVoltageNew and method do any work.
 */
class MainFragment : Fragment(R.layout.main_fragment), MultiLableCallBack {
    val binding by FragmentViewBindingDelegate(MainFragmentBinding::class.java, this)
    /**
     * Runs connection logging, voltage updates and tag reports off the main thread; onDestroy
     * cancels it, and after that new launches on it do not run.
     */
    private val bleThread = CoroutineScope(Dispatchers.IO)
    val tagHandle = TidHandle()
    val imageLoader = ImageLoader()
    val gson = Gson()
    /**
     * In all four label and icon arrays, index 0 is the scan tab and index 1 the connect tab; the
     * Select variants are the ones shown while scanning or connected.
     */
    private val TabSelectText =
        arrayOf(
            "停止扫描",
            "断开设备"
        )
    private val TabText =
        arrayOf(
            "扫描芯片",
            "连接设备"
        )
    /**
     * This array and current_tab_icon are what the navigation bar is built from. onViewCreated
     * overwrites both entries from the Tab or Select arrays first, so their starting contents
     * match the idle arrays.
     */
    private val currentTabText =
        arrayOf(
            "扫描芯片",
            "连接设备"
        )


    private val normalIcon =
        intArrayOf(
            R.mipmap.scan_start,
            R.mipmap.connect
        )
    private val SelectIcon =
        intArrayOf(
            R.mipmap.scan_stop,
            R.mipmap.disconnect
        )


    private val current_tab_icon =
        intArrayOf(
            R.mipmap.scan_start,
            R.mipmap.connect
        )


    /**
     * An empty string means a scan has started and no chip has been recorded yet, while event 28
     * sets null; stopRead shows the empty state for either.
     */
    var currentChip: String? = ""
    /**
     * Swaps both drawables of the centre progress bar instead of hiding it, so the bar stays in
     * the navigation bar and only its look changes; progressBar must already be set by
     * onViewCreated.
     */
    fun progressStop() {
        progressBar.indeterminateDrawable =
            requireActivity().getDrawable(R.drawable.scan_image_stop)
        progressBar.progressDrawable =
            requireActivity().getDrawable(R.drawable.scan_image_stop)
    }

    fun progressStart() {
        progressBar.indeterminateDrawable =
            requireActivity().getDrawable(R.drawable.scan_image_progress)
        progressBar.progressDrawable =
            requireActivity().getDrawable(R.drawable.scan_image_progress)
    }

    /**
     * Holds state that outlives any one fragment instance: the reader, the connected device, the
     * connection flags and the battery and module fields.
     */
    companion object {
        lateinit var device: BleDevice
        lateinit var readerController: Reader
        var powerState = "电量未知"
        var chargeState = "充电未知"
        var working = false
        /**
         * Puts back every companion field except device and readerController, so the next
         * connection starts from the same values as at first load.
         */
        fun reset() {
            powerState = "电量未知"
            chargeState = "充电未知"
            working = false
            _voltage = 0
            voltage_2 = 4100
            voltage_1 = 3900
            voltage_0 = 3500
            _batterystatus = 0xFF.toByte()
            _moduleWorkstatus = 0xFF.toByte()
            isVoltage = false
            macaddress = ""
        }


        /**
         * This reads the lateinit readerController, so initReader must already have run or the
         * access throws. Pass show = false to check without showing a toast.
         */
        fun checkConnect(show: Boolean = true): Boolean {
            if (!readerController._bles.isBtnConnect) {
                if (show)
                    MotionToast.createColorToast(
                        MainActivity.instance,
                        "操作有误",
                        "设备未连接,请先点击连接设备",
                        "FAILED",
                        MotionToast.GRAVITY_BOTTOM,
                        MotionToast.LONG_DURATION,
                        ResourcesCompat.getFont(
                            MainActivity.instance,
                            R.font.helveticabold
                        )
                    )
                return false
            }
            return true
        }

        var _voltage = 0
        var voltage_2 = 4100
        var voltage_1 = 3900
        var voltage_0 = 3500
        var _batterystatus = 0xFF.toByte()
        var _moduleWorkstatus = 0xFF.toByte()
        var isVoltage = false
        var macaddress = ""
    }
    private lateinit var centerView :View

    /**
     * Builds a Bluetooth reader bound to this fragment's context and callback, then subscribes to
     * integer event codes and to RFIDDeivce connection events; onViewCreated calls it behind the
     * readerInitialized guard.
     */
    private fun initReader() {
        readerController = Reader("BlueTooth")
        readerController.SetHandle(requireContext())
        readerController.SetCallBack(this)
        readerController.SetDevType(0)

        // Each integer code picks one reaction: -1 and every unlisted code tear the connection
        // down, 0 drops the link, 2 and 40002 stop scanning, 23 starts a fresh scan, and 40001,
        // 500 and 501 only show an error toast.
        receiveEventLive<Int> { what ->
            when (what) {
                -1 -> {
                    // Teardown order: heartbeat off, RF stopped, notifications disabled, BLE link
                    // and reader disconnected, then companion state reset and the title bar and
                    // connect tab switched to the disconnected look.
                    showErrorToast("设备未连接")
                    readerController.SetHeartThread(false)
                    readerController.stopRF()
                    readerController.SetDisNotify(true)
                    readerController._bles.disconnect()
                    readerController.Disconnect()
                    reset()
                    changeConnectState(false)
                }
                0 -> {
                    // Sets the reader's failed-times value to 10, then drops the BLE link if it is
                    // up; if it is not connected, only an error toast is shown.
                    readerController.SetFailedTimes(10)
                    if (!readerController._bles.isBtnConnect) {
                        showErrorToast("设备没有连接")
                    } else {
                        readerController._bles.disconnect()
                    }
                }
                2 -> {
                    if (checkConnect()) {
                        progressStop()
                        changeReadState(false)
                        working = false
                        stopRead()
                    }

                }
                // Clears currentChip, qrcode and qrcodeUrl before startRead, so the previous
                // scan's result is not carried into the new one; when checkConnect fails, nothing
                // changes.
                23 -> {
                    if (checkConnect()) {
                        currentChip = ""
                        qrcode = null
                        qrcodeUrl = null
                        progressStart()
                        changeReadState(true)
                        working = true
                        binding.state.showLoading("正在扫描防伪标签...")
                        startRead()
                    }
                }
                28 -> {
                    binding.state.showLoading("正在扫描防伪标签...")
                    // Sets currentChip to null and leaves the state view empty, which is the last
                    // call here.
                    currentChip = null
                    binding.state.showEmpty()
                }
                40001 -> {
                    showErrorToast("TID无效")
                }
                40002 -> {
                    showErrorToast("该防伪标签已读取完成")
                    stopRead()
                    progressStop()
                    changeReadState(false)
                    working = false
                }
                500 -> {
                    showErrorToast("防伪标签验证出错")
                }
                501 -> {
                    showErrorToast("防伪标签未找到对应产品信息")
                }
                else -> {
                    showErrorToast("请保持设备通信正常连接")
                    readerController.SetHeartThread(false)
                    readerController.stopRF()
                    readerController.SetDisNotify(true)
                    readerController._bles.disconnect()
                    readerController.Disconnect()
                    reset()
                    changeConnectState(false)
                }
            }
        }

        receiveEvent<RFIDDeivce> {
            // The device is stored in the companion, and the MAC is kept with colons changed to
            // dashes, e.g. AA:BB:CC:DD:EE:FF becomes AA-BB-CC-DD-EE-FF.
            device = it.device
            showSuccessToast("连接成功", device.name)
            macaddress = device.mac.replace(':', '-')
            //设置心跳检测
            readerController.SetHeartThread(true)
            // The loading dialog always closes after 2000 ms, whatever logConnectAndSetTid does. It
            // runs on the IO scope so it does not block the event delivery.
            val dialog = XPopup.Builder(requireActivity())
                .isDestroyOnDismiss(true)
                .asLoading("蓝牙连接...")
            dialog.show()
            dialog.delayDismiss(2000)
            bleThread.launch {
                logConnectAndSetTid(it)
            }

        }

    }

    private var userRight = false
    var readerInitialized = false

    private lateinit var logoBitmap: Bitmap
    private lateinit var progressBar: ProgressBar
    /**
     * Runs each time the view is rebuilt, so it derives the tab labels, icons and title again from
     * the reader's connection flag and working rather than from saved view state; it needs the
     * reader that initReader created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // readerInitialized is an instance field, so initReader runs once per fragment instance.
        // onViewCreated runs again when the view is rebuilt after navigating back, and calling
        // initReader again would replace readerController and register the event receivers a second
        // time.
        if (!readerInitialized) {
            readerInitialized = !readerInitialized
            initReader()
        }
        // Inflated with no parent because it becomes the navigation bar's custom centre view;
        // progressBar is looked up in it before progressStart or progressStop runs below.
        centerView = LayoutInflater.from(requireContext()).inflate(R.layout.scan_progress, null)
        logoBitmap =
            BitmapFactory.decodeResource(requireActivity().resources, R.mipmap.ic_launcher_round)
        qrcodeImageView = ImageView(requireActivity())
        progressBar = centerView.findViewById(R.id.progress_bar)
        binding.titleBar
            .setOnTitleBarListener(object : OnTitleBarListener {
                override fun onLeftClick(v: View?) {
                }

                override fun onTitleClick(v: View?) {
                }

                // Opening the settings screen is refused while working is true, so a running scan
                // is never left behind.
                override fun onRightClick(v: View?) {
                    if (!working)
                        findNavController().navigate(R.id.action_mainFragment_to_deviceSettingFragment)
                    else
                        showErrorToast("请先停止扫描芯片")
                }
            });
        // The connected state comes from the reader, not the view, so after navigating back the
        // connect tab shows the Select text and icon again.
        if (readerController._bles.isBtnConnect) {
            currentTabText[1] = TabSelectText[1]
            current_tab_icon[1] = SelectIcon[1]
            binding.titleBar.setTitle(
                "已连接设备:${
                    device.name
                }"
            )
        } else {
            currentTabText[1] = TabText[1]
            current_tab_icon[1] = normalIcon[1]
            binding.titleBar.title = "未连接RFID设备"

        }
        if (working) {
            currentTabText[0] = TabSelectText[0]
            current_tab_icon[0] = SelectIcon[0]
            progressStart()
        } else {
            currentTabText[0] = TabText[0]
            current_tab_icon[0] = normalIcon[0]
            progressStop()
        }
        binding.navigationBar.titleItems(currentTabText)
            .normalIconItems(current_tab_icon)
            .mode(2)
            .addCustomView(centerView)
            .setOnTabClickListener(object : EasyNavigationBar.OnTabClickListener {
                // Tab 0 toggles scanning on working: if working, it stops reading and shows a
                // success toast; if not, it clears the last result and starts a scan. Both
                // branches need checkConnect to pass. Tab 1 goes to TabClickListener with this
                // fragment.
                override fun onTabSelectEvent(view: View?, position: Int): Boolean {
                    when (position) {
                        0 -> {
                            if (checkConnect()) {
                                if (working) {
                                    stopRead()
                                    showSuccessToast("已停止扫描芯片", device.name)
                                    working = false
                                    progressStop()
                                    changeReadState(false)
                                } else {
                                    binding.state.showLoading("正在扫描防伪标签...")
                                    currentChip = ""
                                    qrcode = null
                                    qrcodeUrl = null
                                    progressStart()
                                    changeReadState(true)
                                    working = true
                                    startRead()

                                }
                            }
                        }
                        1 -> return TabClickListener(this@MainFragment).onTabSelectEvent(view, position)
                    }

                    // Returning true keeps the tab from being selected, so every tap arrives here
                    return true
                }

                override fun onTabReSelectEvent(view: View?, position: Int): Boolean {
                    return false
                }
            })
            .build()

        binding.recyclerView.linear().setup {
            addType<Product>(R.layout.item_product)

            // A Product row takes one of two forms chosen by code: code 0 shows the qrcode bitmap
            // with 90 dp bottom padding, and any other code shows product text with no bottom
            // padding.
            onBind {
                val item = getModel<Product>()
                // A code 0 row sets readUsering. The first non-zero row bound after it clears the
                // flag, stops reading and records tempTime, so a run of result rows stops the
                // reader only once.
                if (item.code == 0) {
                    if (!readUsering)
                        readUsering = true
                    itemView.setPadding(
                        itemView.paddingLeft,
                        itemView.paddingTop,
                        itemView.paddingRight,
                        QMUIDisplayHelper.dp2px(requireContext(), 90)
                    )
                    findView<ImageView>(R.id.item_imageView).setImageBitmap(qrcode)
                } else {
                    if (readUsering) {
                        readUsering = false
                        stopRead()
                        tempTime = System.currentTimeMillis()
                    }
                    itemView.setPadding(
                        itemView.paddingLeft,
                        itemView.paddingTop,
                        itemView.paddingRight,
                        0
                    )
                    findView<TextView>(R.id.item_pd_name).text = "产品名称: ${item.productName}"
                    findView<TextView>(R.id.pid).text = "产品码: ${item.pid}"
                    findView<TextView>(R.id.item_guarantees).text = item.introduction
                    findView<TextView>(R.id.item_desc).text = item.description

                    // Only code 200 shows the unchanged-label text; any other non-zero code, e.g.
                    // 500, shows the anomaly text.
                    if (item.code == 200) {
                        findView<TextView>(R.id.code).text = "防伪标签未被异动"
                    } else {
                        findView<TextView>(R.id.code).text = "防伪标签发现异常"
                    }
                }
                // Runs for both row forms, after the code 0 branch has already filled
                // item_imageView.
                imageLoader.displayImage(findView<ImageView>(R.id.item_image), item)
            }

            // Reading is stopped before the link is opened and started again afterwards. The link
            // opens only when no code 0 read is in progress and there is a link.
            R.id.item_btn.onClick {
                if (checkConnect()) {
                    stopRead()
                }
                if (!readUsering && qrcodeUrl != null) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(qrcodeUrl)
                    startActivity(intent)
                    progressStart()
                }
                // startRead is sent to the main thread through a new MainScope, after the link, if
                // any, has been opened.
                MainScope().launch {
                    if (checkConnect()) {
                        startRead()
                    }
                }
            }
            // The KeyValueInfo rows that every chip result uses; its onBind is the one kept.
            BindingSetup(this@MainFragment).invoke(this, it)

        }

        // This loading handler passes the state view to StatusTextListener and shows a loading tip
        // dialog, dismissed 1500 ms later by a post on the state view.
        binding.state.onLoading {
            StatusTextListener(this@MainFragment).invoke(this, it)
            QMUITipDialog.Builder(requireActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("开始读取防伪标签...")
                .create()
                .apply { show(); this@onLoading.postDelayed({ dismiss() }, 1500) }
        }
        // The screen starts empty until a scan or a result changes it.
        binding.state.showEmpty()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * True after a code 0 row is bound and before a result row follows; item_btn opens the link
     * only while it is false.
     */
    var readUsering = false
    /**
     * Changes only the title and index 1 of the navigation bar. Calling with true reads
     * device.name, so device must be set first.
     */
    fun changeConnectState(connect: Boolean) {
        if (connect) {
            binding.titleBar.title = "已连接设备:${
                device.name
            }"
            binding.navigationBar.updateNavigationIcon(1, true, SelectIcon[1])
            binding.navigationBar.updateNavigationText(1, true, TabSelectText[1])
        } else {
            binding.titleBar.title = "未连接RFID设备"
            binding.navigationBar.updateNavigationIcon(1, true, normalIcon[1])
            binding.navigationBar.updateNavigationText(1, true, TabText[1])
        }
    }

    /**
     * Defaults to the companion working flag. Only the true branch changes the state view, to
     * loading; the false branch leaves that to stopRead.
     */
    fun changeReadState(read: Boolean = working) {
        if (read) {
            binding.navigationBar.updateNavigationIcon(0, true, SelectIcon[0])
            binding.navigationBar.updateNavigationText(0, true, TabSelectText[0])
            binding.state.showLoading("正在扫描防伪标签...")
        } else {
            binding.navigationBar.updateNavigationIcon(0, true, normalIcon[0])
            binding.navigationBar.updateNavigationText(0, true, TabText[0])
        }
    }

    /**
     * The BLE link is dropped only if it is connected, and running reader work is cancelled.
     * Companion state is not reset here.
     */
    override fun onDestroy() {
        if (readerController._bles.isBtnConnect) {
            readerController._bles.disconnect()
        }
        bleThread.cancel()
        super.onDestroy()
    }

    override fun BlueToothBtn() {

    }

    override fun BlueToothBtnNew(value: Int) {

    }

    override fun BlueToothVoltage(value: Int) {

    }

    override fun BlueToothVoltageNew(
        voltage: Int,
        firstStatus: Byte,
        secondStatus: Byte,
        firstLevel: Int,
        secondLevel: Int,
        thirdLevel: Int
    ) {
        // Reader callbacks are handed to the IO scope, so blueToothVoltageNewUpdate and handleTagReport
        // run off the callback thread.
        bleThread.launch {
            // The arguments are passed on in a different order: firstStatus goes first and
            // secondStatus last.
            blueToothVoltageNewUpdate(firstStatus, voltage, firstLevel, secondLevel, thirdLevel, secondStatus)
        }
    }

    override fun RecvActiveTag(activeTag: ActiveTag) {

    }

    lateinit var qrcodeImageView: ImageView
    override fun CmdRespond(strings: Array<String>) {

    }

    override fun method(bytes: ByteArray) {
        bleThread.launch {
            handleTagReport(bytes)
        }
    }

    /**
     * Sends command 0x18 with no query data. A false result only shows a toast, and callers still
     * set working to false. The empty state is shown only when no chip was recorded, so a
     * displayed result stays.
     */
    fun stopRead() {
        // Stop the multi-tag EPC query
        val b = readerController.UHF_CMD(0x18.toByte(), null)
        if (!b) {
            showErrorToast("停止扫描失败", device.name)
        }
        if (currentChip.isNullOrEmpty()){
            binding.state.showEmpty()
        }
    }

    /**
     * Sends command 0x17 with query_total set to 0. A failure only shows a toast, and callers have
     * already set working to true and the scan look.
     */
    fun startRead() {
        val multi_query_epc = Multi_query_epc()
        multi_query_epc.query_total = 0
        // Start the multi-tag EPC query
        val isOk = readerController.UHF_CMD(0x17.toByte(), multi_query_epc)
        if (!isOk)
            showErrorToast("开始扫描失败", device.name)
    }

    var qrcodeUrl: String? = null
    var qrcode: Bitmap? = null
    /**
     * Wall-clock milliseconds recorded when a result row stops reading.
     */
    var tempTime = 0L


}

/**
 * True only for an EPC shorter than 40 characters that starts with 2424; e.g. a 24-character EPC
 * with that prefix passes, and a 40-character one does not.
 */
fun Chip.isPaperChip(): Boolean {
    return this.EPC.length < 40 && this.EPC.startsWith("2424")
}

/**
 * Checks length only, so any 24-character EPC passes whatever its prefix, including one that
 * isPaperChip also accepts.
 */
fun Chip.isMetalChipLength(): Boolean {
    return this.EPC.length == 24
}

/**
 * Any EPC not starting with 2424 counts, including an empty one.
 */
fun Chip.isMetalChip(): Boolean {
    return !this.EPC.startsWith("2424")
}

/**
 * Any EPC that passes this check also passes isMetalChip, since a 2323 prefix never starts with
 * 2424.
 */
fun Chip.isMetalChip2(): Boolean {
    return this.EPC.startsWith("2323")
}
