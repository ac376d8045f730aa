/*
 * Turns an HTTP response into a typed result. A 2xx body is parsed as JSON, and its status field
 * is compared with success. A match goes to the subclass's parseBody, and a mismatch becomes a
 * ResponseException. Other HTTP statuses become request, server or parse exceptions.
 */
package see.rfd.door.models

import com.drake.net.error.RequestParamsException
import com.drake.net.error.ResponseException
import com.drake.net.error.ServerResponseException
import com.yanzhenjie.kalle.Request
import com.yanzhenjie.kalle.Response
import com.yanzhenjie.kalle.exception.ParseError
import com.yanzhenjie.kalle.simple.Converter

import java.lang.reflect.Type

import org.json.JSONObject

abstract class DoorDefaultConvert (
    val success: String = "0",
    val code: String = "code",
    val message: String = "msg"
) : Converter {

    override fun <S : Any?> convert(
        succeed: Type,
        request: Request,
        response: Response,
        cache: Boolean
    ): S? {
        // The body is read once here, and s is reused for logging, checking and parsing.
        val s = response.body().string()
        response.setLog(s) // 设置日志内容
        val code = response.code()
        when (code) {
            in 200..299 -> {
                // A String target skips the status check, so even a business-error body returns
                // raw.
                if (succeed == String::class.java) return s as S
                val jsonObject = JSONObject(s)
                // A body without the code key makes getString throw a JSONException.
                val errorCode = jsonObject.getString(this.code)
                // With success "0", {"code":"0"} goes to parseBody, and {"code":"7","msg":"x"}
                // throws with code 7.
                if (success == errorCode) return parseBody(s, succeed)
                val errorMsg = jsonObject.getString(message)
                // 服务器返回的业务错误
                throw ResponseException(errorCode.toInt(), errorMsg, request, s)
            }
            in 400..499 -> throw RequestParamsException(code, request)
            else -> {
                if (code >= 500) throw ServerResponseException(code, request)
                // Only codes below 200 or from 300 to 399 reach this line.
                throw ParseError(request)
            }
        }
    }

    /**
     * Called only after the status matches, and it must produce S from the raw JSON text.
     */
    abstract fun <S : Any?> parseBody(s: String, succeed: Type): S?

}
