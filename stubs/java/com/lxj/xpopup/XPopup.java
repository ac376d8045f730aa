// Stand-in for XPopup (com.lxj.xpopup.XPopup): its Builder makes popups out of Android dialogs:
// a list is an AlertDialog with items, a confirm an AlertDialog with 确定/取消, loading a Dialog with a
// ProgressBar and a title, the image viewer a Dialog holding an ImageView filled by the image loader.
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

public final class XPopup {
    private XPopup() {
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Accepted for the callers' sake: each popup here is a plain Dialog that holds nothing once dismissed. */
        public Builder isDestroyOnDismiss(boolean destroyOnDismiss) {
            return this;
        }

        public LoadingPopupView asLoading() {
            return asLoading(null);
        }

        public LoadingPopupView asLoading(CharSequence title) {
            return new LoadingPopupView(context, title);
        }

        /** Picking item i dismisses the list and calls listener.onSelect(i, data[i]). */
        public BasePopupView asCenterList(CharSequence title, String[] data, OnSelectListener listener) {
            return new BasePopupView(context) {
                @Override
                protected Dialog createDialog() {
                    return new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setItems(data, (dialog, which) -> listener.onSelect(which, data[which]))
                            .create();
                }
            };
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener listener) {
            return new BasePopupView(context) {
                @Override
                protected Dialog createDialog() {
                    return new AlertDialog.Builder(context)
                            .setTitle(title)
                            .setMessage(content)
                            .setPositiveButton("确定", (dialog, which) -> listener.onConfirm())
                            .setNegativeButton("取消", null)
                            .create();
                }
            };
        }

        /** The viewer starts with srcView's picture, then loader.loadImage(0, url, view) fills it. */
        public BasePopupView asImageViewer(ImageView srcView, Object url, XPopupImageLoader loader) {
            return new BasePopupView(context) {
                @Override
                protected Dialog createDialog() {
                    ImageView image = new ImageView(context);
                    image.setImageDrawable(srcView.getDrawable());
                    loader.loadImage(0, url, image);
                    Dialog dialog = new Dialog(context);
                    dialog.setContentView(image);
                    return dialog;
                }
            };
        }
    }
}
