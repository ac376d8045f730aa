/*
 * Replaces the list with one error row saying the chip password or read data is wrong and may be
 * tampered with, then shows the error state.
 */
package see.rfid.antifake.ui.main

import com.drake.brv.utils.bindingAdapter
import see.rfd.door.models.KeyValueInfo
import see.rfd.door.models.QueryState

fun MainFragment.showError() {
    binding.recyclerView.bindingAdapter.models =
        listOf(
            KeyValueInfo(
                "错误信息",
                "芯片密码错误或芯片读取内容有误,可能已被篡改",
                QueryState.Error
            )
        )
    binding.state.showError()
}
