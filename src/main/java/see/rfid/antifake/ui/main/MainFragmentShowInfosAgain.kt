/*
 * Does the same as showInfos: sets the list models, then shows the content state.
 */
package see.rfid.antifake.ui.main

import com.drake.brv.utils.bindingAdapter
import see.rfd.door.models.KeyValueInfo

fun MainFragment.showInfosAgain(infos: List<KeyValueInfo>) {
    binding.recyclerView.bindingAdapter.models = infos
    binding.state.showContent()
}
