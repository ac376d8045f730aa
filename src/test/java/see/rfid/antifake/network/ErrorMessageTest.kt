/*
 * Checks the text getErrorMessage gives for each kind of failure. A ResponseException shows its
 * own message, a socket timeout gets the network text, and parameter and server errors get fixed
 * texts. Any other throwable falls to the general text.
 */
package see.rfid.antifake.network

import com.drake.net.error.RequestParamsException
import com.drake.net.error.ResponseException
import com.drake.net.error.ServerResponseException
import com.yanzhenjie.kalle.Request
import com.yanzhenjie.kalle.RequestMethod
import java.net.SocketTimeoutException
import org.junit.Assert.assertEquals
import org.junit.Test

/** The text each failure shows in toasts and error rows. */
class ErrorMessageTest {
    @Test
    fun eachBranchText() {
        val r = Request(RequestMethod.POST, "x")
        assertEquals("账号不存在", ResponseException(1002, "账号不存在", r).getErrorMessage())
        assertEquals("网络错误,请检查网络", SocketTimeoutException().getErrorMessage())
        assertEquals("请求参数错误", RequestParamsException(404, r).getErrorMessage())
        assertEquals("服务器异常错误", ServerResponseException(502, r).getErrorMessage())
        // Any throwable not handled above gets the general request-error text.
        assertEquals("请求发生错误", IllegalStateException("x").getErrorMessage())
    }
}
