// Stand-in for hjq TitleBar (com.hjq.bar.TitleBar): a bar with a left view (back icon + app:leftTitle), a
// centred title (app:title) and a right view (app:rightTitle); clicks go to the OnTitleBarListener.
// The back icon is app:leftIcon when given (@null hides it), else the default initializer's getBackIcon.
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hjq.bar.initializer.LightBarInitializer;

import java.util.Arrays;

public class TitleBar extends FrameLayout {
    private static LightBarInitializer defaultInitializer;

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;

    public static void setDefaultInitializer(LightBarInitializer initializer) {
        defaultInitializer = initializer;
    }

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] names = {"title", "leftTitle", "rightTitle", "leftIcon"};
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = getResources().getIdentifier(names[i], "attr", context.getPackageName());
        }
        int[] sorted = ids.clone();
        Arrays.sort(sorted); // obtainStyledAttributes wants ascending ids
        TypedArray a = context.obtainStyledAttributes(attrs, sorted);
        int leftIcon = Arrays.binarySearch(sorted, ids[3]);
        // Only the back icon comes from the default initializer in this stub, while the library's
        // TitleBar also takes its background, text colours and other styling from it.
        Drawable icon = isSet(attrs, ids[3]) ? a.getDrawable(leftIcon)
                : defaultInitializer != null ? defaultInitializer.getBackIcon(context) : null;
        leftView = addText(a.getText(Arrays.binarySearch(sorted, ids[1])), Gravity.START);
        leftView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        titleView = addText(a.getText(Arrays.binarySearch(sorted, ids[0])), Gravity.CENTER_HORIZONTAL);
        rightView = addText(a.getText(Arrays.binarySearch(sorted, ids[2])), Gravity.END);
        a.recycle();
    }

    /** Whether the layout sets attr; unlike TypedArray this tells @null from not set. */
    private static boolean isSet(AttributeSet attrs, int attr) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeNameResource(i) == attr) return true;
        }
        return false;
    }

    private TextView addText(CharSequence text, int gravity) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        leftView.setOnClickListener(listener::onLeftClick);
        titleView.setOnClickListener(listener::onTitleClick);
        rightView.setOnClickListener(listener::onRightClick);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getRightView() {
        return rightView;
    }
}
