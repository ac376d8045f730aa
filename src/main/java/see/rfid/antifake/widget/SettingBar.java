/*
 * Lays out the row in code rather than from a layout file. The label is created from the styled
 * attribute, and the value view is kept in mRightView for setRightText and getRightText.
 */
package see.rfid.antifake.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import see.rfid.antifake.R;

/**
 * A clickable settings row: a label on the left (app:bar_leftText) and a value on the right
 * (setRightText).
 */
public class SettingBar extends LinearLayout {

    private final TextView mRightView;

    public SettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // 16 dp in pixels: at density 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        TextView leftView = new TextView(context);
        mRightView = new TextView(context);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingBar);
        leftView.setText(array.getString(R.styleable.SettingBar_bar_leftText));
        array.recycle();

        // Width 0 with weight 1 lets the label take all spare width, pushing the value to the
        // right end.
        addView(leftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mRightView);
    }

    /**
     * Returns this so calls can be chained.
     */
    public SettingBar setRightText(CharSequence text) {
        mRightView.setText(text);
        return this;
    }

    public CharSequence getRightText() {
        return mRightView.getText();
    }
}
