package com.mirora.ui.poi;

import com.mirora.model.MapItem;

/**
 * Receives the place picked in PoiSelectPanel.
 */
public interface OnPoiSelectedListener {
    void onPoiSelected(MapItem poi);
}
