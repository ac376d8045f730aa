// Stand-in for EasyNavigationBar (com.next.easynavigation.view): a row of tabs (one TextView each: icon on top,
// title below) with the custom view in the middle; a tap on tab i asks OnTabClickListener.onTabSelectEvent(tab, i),
// and a tab becomes selected only when that returns false (a tap on the selected tab goes to onTabReSelectEvent).
package com.next.easynavigation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EasyNavigationBar extends LinearLayout {
    public interface OnTabClickListener {
        boolean onTabSelectEvent(View view, int position);

        boolean onTabReSelectEvent(View view, int position);
    }

    private String[] titles = new String[0];
    private int[] icons = new int[0];
    private View customView;
    private OnTabClickListener listener;
    private final List<TextView> tabs = new ArrayList<>();
    private int selected = -1;

    public EasyNavigationBar(Context context) {
        this(context, null);
    }

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public EasyNavigationBar titleItems(String[] titles) {
        this.titles = titles;
        return this;
    }

    public EasyNavigationBar normalIconItems(int[] icons) {
        this.icons = icons;
        return this;
    }

    /** The only mode the app asks for (2, a custom view between the tabs) is the one this bar lays out. */
    public EasyNavigationBar mode(int mode) {
        return this;
    }

    public EasyNavigationBar addCustomView(View view) {
        customView = view;
        return this;
    }

    public EasyNavigationBar setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** Lays out the tabs from the items given so far; the custom view goes after the first half of them. */
    public EasyNavigationBar build() {
        removeAllViews();
        tabs.clear();
        selected = -1;
        for (int i = 0; i < titles.length; i++) {
            if (customView != null && i == titles.length / 2) {
                addView(customView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(titles[i]);
            if (i < icons.length) tab.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            int index = i;
            tab.setOnClickListener(v -> onTab(v, index));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            tabs.add(tab);
        }
        return this;
    }

    private void onTab(View tab, int index) {
        if (listener == null) {
            selected = index;
        } else if (index == selected) {
            listener.onTabReSelectEvent(tab, index);
        } else if (!listener.onTabSelectEvent(tab, index)) {
            selected = index;
        }
    }

    /** Tabs here have only their normal look, so isNormal = false changes nothing. */
    public void updateNavigationIcon(int index, boolean isNormal, int resId) {
        if (isNormal) tabs.get(index).setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    public void updateNavigationText(int index, boolean isNormal, String text) {
        if (isNormal) tabs.get(index).setText(text);
    }

    /** Tab i's view (tests click it and read its text). */
    public TextView getTabView(int index) {
        return tabs.get(index);
    }
}
