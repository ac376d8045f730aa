/*
 * Applies one status report from the Bluetooth device to class-level fields on MainFragment, and
 * acts only on values that differ from the stored ones. The battery byte sets the charging flag
 * and charge text. The voltage is ranked against three thresholds into a power level. The
 * work-status byte starts or stops reading on the main thread.
 */
package see.rfid.antifake.ui.main

import com.drake.brv.utils.bindingAdapter
import see.rfid.antifake.core.showErrorToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainFragment.blueToothVoltageNewUpdate(
    batStatus: Byte,
    voltage: Int,
    voltSeg2: Int,
    voltSeg1: Int,
    voltSeg0: Int,
    workStatus: Byte,
) {
    //更新电池信息
    if (MainFragment._batterystatus != batStatus) { //判断数值是否改变了
        // Storing the byte first means a repeated report skips all decoding below.
        MainFragment._batterystatus = batStatus
        //判定电池状态
        val bin =
            String.format("%8s", Integer.toBinaryString(MainFragment._batterystatus.toInt() and 0xFF)).replace(
                ' ',
                '0'
            ) // 8 bit string
        // Index 6 is bit 1 and index 7 is bit 0. For 0x03 the string is 00000011, which means
        // charging; 0x01 means full. Any even byte clears isVoltage and leaves chargeState
        // unchanged.
        val str_state = bin.substring(6, 7)
        val str_charge = bin.substring(7, 8)
        when (str_charge) {
            "0" -> {
                MainFragment.isVoltage = false
            }

            "1" -> {
                if (str_state == "0") {
                    MainFragment.isVoltage = true
                    MainFragment.chargeState = "已充满电"
                } else {
                    MainFragment.isVoltage = true
                    MainFragment.chargeState = "正在充电"
                }
            }
        }
    }
    // The thresholds are copied only when the voltage changes, so new thresholds alone do not
    // re-rank the level.
    if (MainFragment._voltage != voltage) {
        MainFragment._voltage = voltage
        if (MainFragment.voltage_2 != voltSeg2) {
            MainFragment.voltage_2 = voltSeg2
        }
        if (MainFragment.voltage_1 != voltSeg1) {
            MainFragment.voltage_1 = voltSeg1
        }
        if (MainFragment.voltage_0 != voltSeg0) {
            MainFragment.voltage_0 = voltSeg0
        }
        // A voltage exactly equal to a threshold belongs to the level above it; with thresholds
        // 30/20/10, a voltage of 20 is medium.
        if (MainFragment._voltage >= MainFragment.voltage_2) {
            MainFragment.powerState = "电量充足"
        } else if (MainFragment.voltage_1 <= MainFragment._voltage && MainFragment.voltage_2 > MainFragment._voltage) {
            MainFragment.powerState = "电量中等"
        } else if (MainFragment.voltage_0 <= MainFragment._voltage && MainFragment.voltage_1 > MainFragment._voltage) {
            MainFragment.powerState = "电量低"
        } else if (MainFragment._voltage < MainFragment.voltage_0) {
            MainFragment.powerState = "电量告警"
            // 未充电时最多每10秒提醒一次
            if (!MainFragment.isVoltage && System.currentTimeMillis() - tempTime > 10 * 1000) {
                // Toasts and view updates must run on the main dispatcher; the caller suspends
                // until this block finishes.
                withContext(Dispatchers.Main) {
                    tempTime = System.currentTimeMillis()
                    showErrorToast(
                        "蓝牙设备电量不足,请及时充电",
                        "电量警告"
                    )
                }
            }
        }
    }

    //更新设备工作状态
    if (MainFragment._moduleWorkstatus != workStatus) { //判断数值是否改变了
        MainFragment._moduleWorkstatus = workStatus
        val bin =
            String.format("%8s", Integer.toBinaryString(MainFragment._moduleWorkstatus.toInt() and 0xFF)).replace(
                ' ',
                '0'
            ) // 8 bit string
        val str_bit7 = bin.substring(7, 8)
        // The last character is bit 0; 0x81 gives 10000001, so working is true.
        MainFragment.working = str_bit7 != "0"

        withContext(Dispatchers.Main) {
            changeReadState()
            if (MainFragment.working) {
                progressStart()
                //重新计数
                qrcode = null
                qrcodeUrl = null
                // A new read clears the last QR values and empties the list, skipping the
                // assignment when it is already empty.
                if (binding.recyclerView.bindingAdapter.models != null && binding.recyclerView.bindingAdapter.models!!.size > 0) {
                    //重置recycle
                    binding.recyclerView.bindingAdapter.models = emptyList<Any>()
                }
            } else {
                progressStop()
            }
        }
    }

}
