/*
 * Sets up a list adapter whose rows show a key and a value, with the key background coloured by
 * the row's query state. Tapping a successful row opens the fragment's QR code bitmap in an image
 * viewer. The fragment's qrcode, qrcodeImageView and imageLoader are read at tap time.
 */
package see.rfid.antifake.ui.main

import android.widget.LinearLayout
import android.widget.TextView
import com.drake.brv.BindingAdapter
import com.lxj.xpopup.XPopup
import androidx.recyclerview.widget.RecyclerView
import see.rfd.door.models.KeyValueInfo
import see.rfd.door.models.QueryState
import see.rfid.antifake.R
import see.rfid.antifake.core.showErrorToast

class BindingSetup constructor(private val fragment: MainFragment) :
    Function2<BindingAdapter, RecyclerView, Unit> {
    override fun invoke(
        adapter: BindingAdapter,
        recyclerView: RecyclerView
    ) {
        adapter.addType<KeyValueInfo>(R.layout.item_info)
        adapter.onBind {
            with(getModel<KeyValueInfo>()) {
                findView<TextView>(R.id.key_tv).text = key
                findView<TextView>(R.id.value_tv).text = value
                // This is a when expression with no else, so the compiler requires every
                // QueryState case to be covered, and a new state needs a colour here.
                val colorId = when (queryState) {
                    QueryState.Error -> R.color.error_bg
                    QueryState.Other -> R.color.other_bg
                    QueryState.Success -> R.color.info_bg
                }
                findView<LinearLayout>(R.id.key_view).setBackgroundResource(colorId)
            }
        }

        adapter.onClick(R.id.card_view) {
            val model = getModel<KeyValueInfo>()
            // Only Success rows react; taps on Error or Other rows do nothing.
            if (model.queryState === QueryState.Success) {
                // A missing bitmap shows an error toast instead of opening an empty viewer.
                if (fragment.qrcode == null) {
                    fragment.showErrorToast("二维码生成有误")
                    return@onClick
                }
                // The source image view gets the same bitmap before the viewer is opened from it.
                fragment.qrcodeImageView.setImageBitmap(fragment.qrcode)
                XPopup.Builder(fragment.context)
                    .asImageViewer(
                        fragment.qrcodeImageView,
                        fragment.qrcode,
                        fragment.imageLoader
                    ).show()
            }
        }
    }
}
