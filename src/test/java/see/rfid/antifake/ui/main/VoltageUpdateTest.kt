package see.rfid.antifake.ui.main

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The battery rules: thresholds level2/1/0 = 30/20/10 (work status unchanged, so no view). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // without the app's startup
class VoltageUpdateTest {
    private val fragment = MainFragment().apply { tempTime = System.currentTimeMillis() } // no low-battery toast

    private fun report(battery: Int, voltage: Int) = runBlocking {
        fragment.blueToothVoltageNewUpdate(battery.toByte(), voltage, 30, 20, 10, MainFragment._moduleWorkstatus)
    }

    @Before @After
    fun reset() = MainFragment.reset()

    @Test
    fun powerStateByThreshold() {
        // A voltage equal to a threshold belongs to the level above it (each comes after another level, so a kept state shows).
        val expected = listOf(31 to "电量充足", 20 to "电量中等", 25 to "电量中等", 10 to "电量低",
            15 to "电量低", 30 to "电量充足", 9 to "电量告警")
        for ((voltage, state) in expected) {
            report(0, voltage)
            assertEquals("voltage $voltage", state, MainFragment.powerState)
        }
    }
}
