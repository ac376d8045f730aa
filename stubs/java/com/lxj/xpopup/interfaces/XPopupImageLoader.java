// Stand-in for XPopup's XPopupImageLoader (com.lxj.xpopup.interfaces): fills the image viewer's ImageView.
package com.lxj.xpopup.interfaces;

import android.widget.ImageView;

public interface XPopupImageLoader {
    void loadImage(int position, Object uri, ImageView imageView);
}
