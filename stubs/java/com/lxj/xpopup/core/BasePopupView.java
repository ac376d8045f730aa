// Stand-in for XPopup's BasePopupView (com.lxj.xpopup.core): a popup backed by an Android Dialog made on the
// first show(); delayed dismissals run on the main Handler.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BasePopupView {
    protected final Context context;
    private Dialog dialog;

    protected BasePopupView(Context context) {
        this.context = context;
    }

    protected abstract Dialog createDialog();

    public BasePopupView show() {
        if (dialog == null) dialog = createDialog();
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public void delayDismiss(long delay) {
        delayDismissWith(delay, null);
    }

    /** Dismisses after delay ms, then runs after (if any). */
    public void delayDismissWith(long delay, Runnable after) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            dismiss();
            if (after != null) after.run();
        }, delay);
    }
}
