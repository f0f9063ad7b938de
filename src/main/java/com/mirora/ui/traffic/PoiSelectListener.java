/*
 * Receives the point picked on the point-select panel, adds it at index 0 of the fragment's point
 * history and redraws the history rows from that list.
 */
package com.mirora.ui.traffic;

import com.mirora.model.MapItem;
import com.mirora.ui.poi.OnPoiSelectedListener;

final class PoiSelectListener implements OnPoiSelectedListener {
    final RouteTagClickListener parent;
    PoiSelectListener(RouteTagClickListener parent) {
        this.parent = parent; 
    }

    @Override
    public final void onPoiSelected(MapItem selectedPoi) {
        parent.fragment.historyList.add(0, selectedPoi);
        parent.fragment.poiAdapter.refreshList(parent.fragment.historyList.getList());
    }
}
