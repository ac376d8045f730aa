/*
 * Filters each tag report and starts the product lookup for the first tag that qualifies. A sound
 * plays for every report; the tag then needs a TID and a 24-hex-digit EPC that does not start with
 * 2424.
 */
package see.rfid.antifake.ui.main

import com.drake.brv.utils.bindingAdapter
import com.drake.net.utils.scopeNetLife
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import see.rfd.door.models.Chip
import see.rfd.door.models.KeyValueInfo
import see.rfd.door.models.QueryState
import see.rfid.antifake.MainActivity
import see.rfid.antifake.network.getErrorMessage

internal suspend fun MainFragment.handleTagReport(bs: ByteArray) {
    val chip: Chip? = tagHandle.parse(bs)
    MainActivity.instance.playSound(1);
    // While a chip is held, later reports only play the sound.
    if (!currentChip.isNullOrEmpty()) {
        return
    }
    // 次处代码实现标签逻辑
    if (chip == null) {
        return
    }
    if (chip.TID.isNullOrEmpty()) {
        return
    }
    if (chip.EPC.length != 24) {
        return
    }
    if (chip.EPC.startsWith("2424")) {
        return
    }
    // Set before the lookup so that reports arriving during it are dropped.
    currentChip = chip.TID
    withContext(Dispatchers.Main){
        checkAuthentic()
    }
    scopeNetLife{ // 协程域
        checkSequenceNumber(this, chip)
    }.catch { // 处理异常
        binding.recyclerView.bindingAdapter.models = listOf(KeyValueInfo(key = "错误信息", value = it.getErrorMessage(), queryState = QueryState.Error))
        binding.state.showError()
    }.finally {
    }
}
