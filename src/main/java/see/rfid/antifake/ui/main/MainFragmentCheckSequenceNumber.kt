/*
 * Looks up a scanned chip on the server and turns the reply into product rows and a QR code. The
 * POST carries the chip's TID and MainFragment.macaddress as URL parameters and the stored token
 * as a cookie, and its DoorInfoResult is awaited. A non-null message gives the rows. Its
 * ActiveDate and Batch fields go with the TID into a QrcodeInfo, which is signed, encrypted and
 * drawn into qrcode before the rows are shown on the main thread.
 */
package see.rfid.antifake.ui.main

import android.graphics.Color
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import com.blankj.utilcode.util.EncryptUtils
import com.drake.brv.utils.bindingAdapter
import com.drake.net.NetConfig
import com.google.gson.internal.LinkedTreeMap
import com.yanzhenjie.kalle.RequestMethod
import com.yanzhenjie.kalle.Url
import com.yanzhenjie.kalle.simple.SimpleBodyRequest
import com.yanzhenjie.kalle.simple.cache.CacheMode
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import see.rfd.door.models.Chip
import see.rfd.door.models.DoorInfoResult
import see.rfd.door.models.KeyValueInfo
import see.rfd.door.models.QrcodeInfo
import see.rfd.door.models.QueryState
import see.rfid.antifake.core.DoorApp
import see.rfid.antifake.utils.EncryptUtil
import see.rfid.antifake.utils.QRCodeEncoder2

internal suspend fun MainFragment.checkSequenceNumber(scope: CoroutineScope, chip: Chip) {
    // Null when the scope carries no handler; the value is only used as the request's uid.
    val exceptionHandler = scope.coroutineContext[CoroutineExceptionHandler]
    // A fresh SupervisorJob becomes this async's parent in place of the scope's job. A failed
    // request therefore does not cancel the scope directly and is rethrown by await instead.
    val data = scope.async(Dispatchers.IO+ SupervisorJob()) {
        if (!isActive) throw CancellationException()
        val request = SimpleBodyRequest.newApi(
            Url.newBuilder(
                NetConfig.host + "AntiFake/API/CheckSequenceNumber"
            ).build(), RequestMethod.POST
        )
            .tag(null)
            .uid(exceptionHandler)
            .cacheKey("AntiFake/API/CheckSequenceNumber")
            .cacheMode(CacheMode.HTTP)
        // The token is stored AES-encrypted; an unset value decrypts to "", so the cookie becomes
        // "token=".
        request.addHeader(
            "Cookie",
            "token=" + EncryptUtil.aesDecrypt(DoorApp.defaultDataStore.getString("token", ""))
        )
        request.urlParam("sequenceNumber", chip.TID)
        request.urlParam("macaddress", MainFragment.macaddress)
        request.perform(DoorInfoResult::class.java)
    }.await()
    withContext(Dispatchers.IO) {
        if (data.message != null) {
            // The message is taken as Gson's list of maps and only its first map is read, so an
            // empty list throws at message[0].
            var message = data.message as ArrayList<LinkedTreeMap<String, Any>>
            val qrcodeInfo = QrcodeInfo(UID = chip.TID)
            val list =
                mutableListOf(KeyValueInfo(key = "芯片号(点击生成二维码)", value = chip.TID, queryState = QueryState.Success, label = "UID"))
            // Keys come in the map's insertion order, and the first key equal to FTID, in any
            // case, ends the loop: for keys 序列号, FTID, 批次号 only the 序列号 row is added.
            for (item in message[0].keys) {
                if (item.uppercase(Locale.getDefault()) == "FTID") {
                    break
                }
                // A null value becomes the text "null" and is kept; only an empty string skips the
                // key.
                val value = message[0][item].toString()
                if (value.isNotEmpty()) {
                    // Six keys give rows; 可用日期 and 批次号 also fill the QR fields, and any other key
                    // is dropped.
                    when (item) {
                        "序列号" -> list.add(KeyValueInfo(key = item, value = value, queryState = QueryState.Success, label = "SN"))
                        "生产日期" -> list.add(KeyValueInfo(key = item, value = value, queryState = QueryState.Success, label = "ProduceDate"))
                        "客户名称" -> list.add(KeyValueInfo(key = item, value = value, queryState = QueryState.Success, label = "Customer"))
                        "生产工厂" -> list.add(KeyValueInfo(key = item, value = value, queryState = QueryState.Success, label = "ProduceFactory"))
                        "可用日期" -> {
                            qrcodeInfo.ActiveDate = value
                            list.add(KeyValueInfo(key = item, value = value, queryState = QueryState.Success, label = "ActiveDate"))
                        }

                        "批次号" -> {
                            qrcodeInfo.Batch = value
                            list.add(KeyValueInfo(key = item, value = value, queryState = QueryState.Success, label = "Batch"))
                        }

                        else -> {}
                    }
                }
            }
            // The fields are joined in a fixed order ending with sign_key, and the lowercased MD5
            // hex digest of that text becomes Sig.
            val sigStr = "ActiveDate=${qrcodeInfo.ActiveDate}&Batch=${qrcodeInfo.Batch}&UID=${qrcodeInfo.UID}&sign_key=test_sign_key"
            qrcodeInfo.Sig = EncryptUtils.encryptMD5ToString(sigStr)
            qrcodeInfo.Sig = qrcodeInfo.Sig.lowercase()
            val encry_data = EncryptUtil.aesEncrypt(gson.toJson(qrcodeInfo), "YOUR_AES_KEY_16B")
            // qrcode is null when the encoder cannot draw the text; the side is 300 dp converted
            // to pixels.
            qrcode = encry_data?.let {
                QRCodeEncoder2.syncEncodeQRCode(
                    it,
                    BGAQRCodeUtil.dp2px(requireActivity(), 300f), Color.BLACK
                )
            }
            withContext(Dispatchers.Main) {
                showInfos(list)
            }
        } else withContext(Dispatchers.Main) {
            binding.recyclerView.bindingAdapter.models =
                listOf(KeyValueInfo(key = "错误信息", value = "没有匹配的产品信息", queryState = QueryState.Error))
            binding.state.showError()
        }
    }
}
