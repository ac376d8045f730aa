// Stand-in for XPopup's OnSelectListener (com.lxj.xpopup.interfaces): the item picked in a center list.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
