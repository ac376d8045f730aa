package see.rfid.antifake.ui

import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.lxj.xpopup.interfaces.XPopupImageLoader
import see.rfid.antifake.ui.main.Product

/**
 * Fills the image viewer with the bitmap it is handed (the QR code) and the product rows with their
 * local image; nothing is loaded from the network.
 */
class ImageLoader : XPopupImageLoader {

    override fun loadImage(position: Int, uri: Any, imageView: ImageView) {
        imageView.setImageBitmap(uri as? Bitmap)
    }

    fun displayImage(imageView: ImageView, product: Product) {
        if (product.image.isEmpty()) {
            imageView.setImageDrawable(null)
        } else {
            imageView.setImageURI(Uri.parse(product.image))
        }
    }
}
