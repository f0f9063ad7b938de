package com.mirora.widget;

/**
 * Called by FilterListView after the user picked a filter; the picked items are marked selected.
 */
public interface OnFilterSelectListener {
    void onFilterSelected(String name);
}
