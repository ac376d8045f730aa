/*
 * Holds the base addresses and the relative API paths for network requests, and turns a request
 * failure into a short message for the user. The path constants have no scheme or host, so each
 * one only forms a full address when joined to one of the base constants.
 */
package see.rfid.antifake.network

import com.drake.net.error.RequestParamsException
import com.drake.net.error.ResponseException
import com.drake.net.error.ServerResponseException

import java.net.SocketTimeoutException

const val rfidInUrl =  "https://www.scanner-backend.example:9000/api/"
const val RfidUrl =  "https://www.scanner-backend.example:9000/api/"
const val PanpanTestUrl = "https://web.uat.cloud-portal.example/CSTEST/"
const val PanpanUatUrl = "https://web.uat.cloud-portal.example/CS/"
const val PanpanUrl = "https://web.cloud-portal.example/CS/"
const val GetTokenApi = "Platform/API/GetToken"
const val CheckTokenApi = "Platform/API/CheckToken"//token是否有效
const val CheckPasswordApi = "Platform/API/PasswordNeedToChange"
const val GetCodeApi = "Platform/API/GetVerifyCode"
const val ChangePasswordApi = "Platform/API/ChangePassword"
const val CheckApi = "AntiFake/API/CheckSequenceNumber"
const val BindEquipmentApi = "RFID/API/BindingEquipment"
const val RegisterScannerApi = "RFID/API/RegisterScanner"


/**
 * Branches are tested top to bottom and the first matching type wins. A ResponseException passes
 * through its own msg text, while a socket timeout, bad parameters and server errors each get a
 * fixed message. Any other throwable gets the generic one.
 */
fun Throwable.getErrorMessage(): String = when (this) {
    is ResponseException -> this.msg
    is SocketTimeoutException -> "网络错误,请检查网络"
    is RequestParamsException -> "请求参数错误"
    is ServerResponseException -> "服务器异常错误"
    else ->
        "请求发生错误"
}
