package com.mirora.ui.traffic;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.mirora.model.MapItem;

/**
 * One route endpoint shown on a button: holds the place and shows its name. A change updates the
 * fragment's search button while the fragment is showing.
 */
final class PoiInputBox {

    private final TrafficQueryFragment fragment;
    private final Button button;
    private MapItem poi;

    PoiInputBox(TrafficQueryFragment fragment, Button button) {
        this.fragment = fragment;
        this.button = button;
    }

    void setHint(String hint) {
        button.setHint(hint);
    }

    void setClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    boolean isEmpty() {
        return TextUtils.isEmpty(getText());
    }

    /** null empties the box. */
    void setPoi(MapItem poi) {
        this.poi = poi;
        button.setText(poi == null ? null : poi.getName());
        if (fragment.isCurrent()) {
            fragment.updateSearchButton();
        }
    }

    void clear() {
        setPoi(null);
    }

    /** The shown name, "" when empty. */
    String getText() {
        return button.getText().toString();
    }

    MapItem getPoi() {
        return poi;
    }

    /** The place to search with: the one the box holds, also when it shows no name. */
    MapItem getQueryPoi() {
        return poi;
    }
}
