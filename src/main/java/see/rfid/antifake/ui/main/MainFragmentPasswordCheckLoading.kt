/*
 * Switches the state view to loading, telling the user to hold the device over the chip.
 */
package see.rfid.antifake.ui.main

fun MainFragment.showPasswordCheckLoading() {
    binding.state.showLoading(
        "正在校验芯片密码,请把蓝牙设备保持在读取到芯片的位置"
    )
}
