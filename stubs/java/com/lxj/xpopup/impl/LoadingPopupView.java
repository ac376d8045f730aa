// Stand-in for XPopup's LoadingPopupView (com.lxj.xpopup.impl): a Dialog with a ProgressBar and a title
// TextView (the dialog's only TextView); the title can change while it shows.
package com.lxj.xpopup.impl;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;

public class LoadingPopupView extends BasePopupView {
    private CharSequence title;
    private TextView titleView;

    public LoadingPopupView(Context context, CharSequence title) {
        super(context);
        this.title = title;
    }

    public LoadingPopupView setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) titleView.setText(title);
        return this;
    }

    @Override
    protected Dialog createDialog() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);
        box.addView(new ProgressBar(context));
        titleView = new TextView(context);
        titleView.setText(title);
        box.addView(titleView);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(box);
        return dialog;
    }
}
