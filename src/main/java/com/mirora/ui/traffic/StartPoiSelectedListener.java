package com.mirora.ui.traffic;

import com.mirora.model.MapItem;
import com.mirora.ui.poi.OnPoiSelectedListener;

/**
 * The picked place becomes the route's start.
 */
final class StartPoiSelectedListener implements OnPoiSelectedListener {

    final TrafficQueryFragment fragment;

    StartPoiSelectedListener(TrafficQueryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPoiSelected(MapItem poi) {
        fragment.setFromPoi(poi);
    }
}
