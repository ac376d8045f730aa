/*
 * Settings screen for a connected RFID reader and the logged-in account. It shows and changes the
 * reader's power, shows its address and battery, switches the server environment, opens password
 * change, logs out, registers the scanner with the server and checks for a newer app package.
 * Reader power reads and writes run on a private IO coroutine scope, which is cancelled when the
 * screen is destroyed or the back button is pressed. Network calls run in lifecycle-bound scopes
 * that show their result as toasts. Changing the environment and logging out both clear the stored
 * token and relaunch the app through its launch intent.
 */
package see.rfid.antifake.ui.device

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.drake.brv.listener.throttleClick
import com.drake.net.NetConfig
import com.drake.net.error.ResponseException
import com.drake.net.utils.scopeDialog
import com.drake.net.utils.scopeNetLife
import com.google.gson.GsonBuilder
import com.hjq.bar.OnTitleBarListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnSelectListener
import com.yanzhenjie.kalle.RequestMethod
import com.yanzhenjie.kalle.Url
import com.yanzhenjie.kalle.simple.SimpleBodyRequest
import com.yanzhenjie.kalle.simple.SimpleUrlRequest
import com.yanzhenjie.kalle.simple.cache.CacheMode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import see.rfd.door.models.DoorInfoResult
import see.rfd.door.models.RfidInfoResult
import see.rfd.door.utils.FragmentViewBindingDelegate
import see.rfid.antifake.MainActivity
import see.rfid.antifake.R
import see.rfid.antifake.core.DoorApp
import see.rfid.antifake.core.packageVersionName
import see.rfid.antifake.core.showErrorToast
import see.rfid.antifake.core.showSuccessToast
import see.rfid.antifake.core.update
import see.rfid.antifake.databinding.DeviceSettingFragmentBinding
import see.rfid.antifake.network.getErrorMessage
import see.rfid.antifake.ui.main.MainFragment
import see.rfid.antifake.utils.EncryptUtil

/**
 * 设备更多相关设置
 */
class DeviceSettingFragment : Fragment(R.layout.device_setting_fragment) {
    private val binding: DeviceSettingFragmentBinding by FragmentViewBindingDelegate(
        DeviceSettingFragmentBinding::class.java,
        this
    )
    /**
     * Holds only the reader power jobs. It has no supervisor job, so one failing child cancels the
     * whole scope.
     */
    private val readThread = CoroutineScope(Dispatchers.IO)
    /**
     * Labels for the power picker, shared by the picker list and the value passed to setPower.
     */
    private val powers = mutableListOf<String>()
    private val gson = GsonBuilder().create()
    /**
     * Assigned in onViewCreated and reused by every power-setting request, so it must not be
     * touched before the view exists.
     */
    lateinit var loadingView: LoadingPopupView

    companion object {
        /**
         * Last known reader power, shared by all instances of this screen. Zero means unknown and
         * makes onViewCreated query the reader instead.
         */
        var power = 0
    }

    /**
     * Clears the token, then starts the package's launch intent with CLEAR_TOP, which drops the
     * activities above it so the user lands back at login.
     */
    private fun reLogin() {
        DoorApp.defaultDataStore.putString("token", "")
        val restartIntent: Intent? =
            MainActivity.instance.packageManager.getLaunchIntentForPackage(MainActivity.instance.packageName)
        restartIntent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        MainActivity.instance.startActivity(restartIntent)
    }

    override fun onDestroy() {
        // Power reads and writes still running would touch the views of a closed screen.
        readThread.cancel()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The isEmpty guard stops the list from filling twice if the view is recreated for the
        // same fragment. It holds 26 entries, "5" to "30".
        if (powers.isEmpty()) (5..30).forEach {
            powers.add(it.toString())
        }

        loadingView = XPopup.Builder(requireActivity()).asLoading()

        binding.titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View) {
                findNavController().navigateUp()
                // Stops any pending power read or write, so its Main-thread callback does not
                // update a screen being left.
                readThread.cancel()
            }

            override fun onRightClick(v: View) {
                // The scanner is registered only when this connection check returns true.
                // Otherwise the handler exits before any popup or request.
                if (!MainFragment.checkConnect())
                    return
                val loadingPopupView =
                    XPopup.Builder(requireActivity()).isDestroyOnDismiss(true)
                        .asLoading("绑定蓝牙设备中...").show()
                scopeNetLife {
                    val exceptionHandler = coroutineContext[CoroutineExceptionHandler.Key]
                    // Runs the request on IO with its own SupervisorJob. Any failure is rethrown
                    // at await and lands in the catch block below.
                    async(Dispatchers.IO + SupervisorJob()) {
                        if (!isActive) throw CancellationException()
                        val request = SimpleBodyRequest.newApi(
                            Url.newBuilder(NetConfig.host + "RFID/API/RegisterScanner").build(),
                            RequestMethod.POST
                        ).tag(null).uid(exceptionHandler).cacheKey("RFID/API/RegisterScanner")
                            .cacheMode(CacheMode.HTTP)
                        request.param("macAddress", MainFragment.macaddress)
                        // The token is stored encrypted, so it is decrypted here before being sent
                        // as a cookie.
                        request.addHeader(
                            "Cookie",
                            "token=" + EncryptUtil.aesDecrypt(
                                DoorApp.defaultDataStore.getString(
                                    "token",
                                    ""
                                )
                            )
                        )
                        request.perform<DoorInfoResult>(DoorInfoResult::class.java)
                    }.await()
                    showSuccessToast(
                        "蓝牙设备绑定成功"
                    )
                }.catch { t ->
                    try {
                        // If the failure is not a ResponseException, the cast throws and the inner
                        // catch shows the failure's own message.
                        val e = t as ResponseException
                        showErrorToast(e.msg)
                    } catch (e: Exception) {
                        showErrorToast(t.message.toString())
                    }
                }.finally {
                    // Runs after both success and failure, so the popup never stays open.
                    loadingPopupView.dismiss()
                }
            }

            override fun onTitleClick(v: View?) {

            }
        })
        // Shows the environment currently in use on the row.
        binding.sbSettingTest.setRightText(MainActivity.env)
        binding.sbSettingTest.throttleClick {
            XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .asCenterList("选择要设置的环境",
                    arrayOf("PROD", "UAT", "TEST"),
                    OnSelectListener { pos, text ->
                        MainActivity.env = text
                        // The chosen environment is saved before the network is reconfigured.
                        // reLogin then drops the token, so the user signs in again against the new
                        // environment.
                        DoorApp.defaultDataStore.putString("env", MainActivity.env)
                        MainActivity.instance.resetTestV()
                        DoorApp.instance.setNet()
                        reLogin()
                    })
                .show()
        }
        binding.sbSettingPassword.throttleClick {
            // Passes the decrypted stored username and a reLaunch flag to the password screen.
            val bundle = bundleOf(
                "account" to EncryptUtil.aesDecrypt(
                    DoorApp.defaultDataStore.getString(
                        "username",
                        ""
                    )
                ), "reLaunch" to true
            )
            findNavController().navigate(
                R.id.action_deviceSettingFragment_to_passwordFragment,
                bundle
            )
        }
        binding.sbSettingExit.throttleClick {
            // The token is cleared here and again inside reLogin, so logging out always leaves it
            // empty.
            DoorApp.defaultDataStore.putString("token", "")
            reLogin()
        }
        // This version text is parsed as a float below, so the update check depends on the version
        // name being numeric.
        binding.sbSettingUpdate.setRightText(packageVersionName(requireContext()))
        binding.sbSettingUpdate.throttleClick {
            scopeDialog {
                val exceptionHandler = coroutineContext[CoroutineExceptionHandler.Key]
                // The request returns the raw body as a String, which is parsed by hand with Gson
                // on the next step.
                val ajax = async(Dispatchers.IO + SupervisorJob()) {
                    if (!isActive) throw CancellationException()
                    val request = SimpleUrlRequest.newApi(
                        Url.newBuilder("https://rfid-app.example:9000/api/RFID/GetLastName").build(),
                        RequestMethod.GET
                    ).tag(null).uid(exceptionHandler).cacheKey("RFID/GetLastName")
                        .cacheMode(CacheMode.HTTP)
                    request.param("startWithString", "盼盼防伪")
                    request.perform<String>(String::class.java)
                }.await()
                val info = gson.fromJson(ajax, RfidInfoResult::class.java)
                if (info.Code == 0 && !info.Data.isNullOrEmpty()) {
                    // The latest package name is the prefix followed by the version and ".apk"
                    val version =
                        info.Data.replace("盼盼防伪", "").replace(".apk", "").toFloat()
                    // A package named with the prefix, then 1.5, then .apk gives 1.5. If the
                    // installed version shows 1.4, the update dialog opens. A name that fails to
                    // parse throws, and the catch block reports it.
                    if (version > binding.sbSettingUpdate.rightText.toString().toFloat()) {
                        withContext(Dispatchers.Main) {
                            update(this@throttleClick.context, version.toString(), info.Data)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            showSuccessToast("已经是最新版本")
                        }
                    }
                } else {
                    // An error code or an empty package name from the server ends up here.
                    withContext(Dispatchers.Main) {
                        showErrorToast("已经是最新版本")
                    }
                }
            }.catch { th ->
                showErrorToast(th.getErrorMessage())
            }.finally {

            }
        }
        // The address, battery and power rows are filled, and the power picker is wired, only when
        // a reader is connected. Otherwise they keep their layout defaults.
        if (MainFragment.checkConnect(false)) {
            binding.sbSettingAddress.setRightText(MainFragment.macaddress)
            // Shows the charging state when the reader reports voltage, and the power state
            // otherwise.
            binding.sbSettingBattery.setRightText(if (MainFragment.isVoltage) MainFragment.chargeState else MainFragment.powerState)
            binding.sbSettingPower.throttleClick {
                XPopup.Builder(context)
                    .isDestroyOnDismiss(true)
                    .asCenterList("选择要设置的功率",
                        powers.toTypedArray(), OnSelectListener { pos, text ->
                            loadingView.setTitle("设置功率中").show()
                            readThread.launch {
                                // For example, picking "20" calls setPower(20). A result of -1
                                // means failure. Any other value is shown, for example as "20dbm".
                                val p = MainFragment.readerController.setPower(text.toInt())
                                withContext(Dispatchers.Main) {
                                    loadingView.dismiss()
                                    if (p != -1) {
                                        showSuccessToast(
                                            MainFragment.device.name, "设置功率成功"
                                        )
                                        binding.sbSettingPower.setRightText("${p}dbm")
                                    } else {
                                        showErrorToast(
                                            "设置功率失败"
                                        )
                                    }
                                }
                            }
                        })
                    .show()
            }
            // A known nonzero power is shown at once without talking to the reader.
            if (power != 0) {
                binding.sbSettingPower.setRightText("${power}dbm")
            } else {
                readThread.launch {
                    // Reads the power on IO, where -1 signals a failed read. The result is shown
                    // back on the main thread.
                    val p = MainFragment.readerController.getPower()
                    withContext(Dispatchers.Main) {
                        if (p != -1) {
                            binding.sbSettingPower.setRightText("${p}dbm")
                        } else {
                            showErrorToast(
                                "获取功率失败"
                            )
                        }
                    }
                }
            }
        }
    }
}
