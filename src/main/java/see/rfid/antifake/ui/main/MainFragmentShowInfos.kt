/*
 * Puts the given entries into the recycler list and switches the state view to content.
 */
package see.rfid.antifake.ui.main

import com.drake.brv.utils.bindingAdapter
import see.rfd.door.models.KeyValueInfo

fun MainFragment.showInfos(infos: List<KeyValueInfo>) {
    binding.recyclerView.bindingAdapter.models = infos
    binding.state.showContent()
}
