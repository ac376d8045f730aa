package see.rfid.antifake.ui.main

import com.drake.brv.utils.getBindingAdapter
import kotlin.jvm.internal.Ref
import see.rfd.door.models.KeyValueInfo

/**
 * Same steps as showInfos: replace the list models, then show content.
 */
fun MainFragment.showInfosAgain(infos: Ref.ObjectRef<List<KeyValueInfo>>) {
    binding.recyclerView.getBindingAdapter().setModels(infos.element)
    binding.state.showContent()
}
