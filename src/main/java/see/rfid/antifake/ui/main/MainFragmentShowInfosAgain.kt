package see.rfid.antifake.ui.main

import com.drake.brv.utils.getBindingAdapter
import see.rfd.door.models.KeyValueInfo

/**
 * Same steps as showInfos: replace the list models, then show content.
 */
fun MainFragment.showInfosAgain(infos: List<KeyValueInfo>) {
    binding.recyclerView.getBindingAdapter().setModels(infos)
    binding.state.showContent()
}
