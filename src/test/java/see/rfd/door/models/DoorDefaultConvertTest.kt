/*
 * Checks that GsonConvert.convert rejects non-2xx statuses with matching errors. A 400 becomes a
 * RequestParamsException and a 500 a ServerResponseException, each keeping the status as its code.
 * A 300 becomes a ParseError.
 */
package see.rfd.door.models

import android.app.Application
import com.drake.net.error.RequestParamsException
import com.drake.net.error.ServerResponseException
import com.yanzhenjie.kalle.Request
import com.yanzhenjie.kalle.RequestMethod
import com.yanzhenjie.kalle.Response
import com.yanzhenjie.kalle.exception.ParseError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** HTTP statuses outside 2xx, which the server stand-in's flows never send, become the matching errors. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // without the app's startup
class DoorDefaultConvertTest {
    /**
     * Runs convert with a "{}" body and returns what it threw. If convert returns normally, the !!
     * makes the test fail.
     */
    private fun fail(status: Int): Throwable = runCatching {
        GsonConvert().convert<Any>(Any::class.java, Request(RequestMethod.GET, "x"), Response(status, "{}"), false)
    }.exceptionOrNull()!!

    @Test
    fun statusesOutside2xx() {
        assertEquals(400, (fail(400) as RequestParamsException).code)
        assertEquals(500, (fail(500) as ServerResponseException).code)
        // The exact class is compared, so a ParseError subclass would not pass.
        assertEquals(ParseError::class.java, fail(300).javaClass)
    }
}
