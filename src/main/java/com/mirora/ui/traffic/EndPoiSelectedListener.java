/*
 * Forwards each place picked through OnPoiSelectedListener, unchanged, to the fragment's setToPoi,
 * so the fragment decides how the destination is stored and shown.
 */
package com.mirora.ui.traffic;

import com.mirora.model.MapItem;
import com.mirora.ui.poi.OnPoiSelectedListener;

/**
 * The picked place becomes the route's destination.
 */
final class EndPoiSelectedListener implements OnPoiSelectedListener {

    final TrafficQueryFragment fragment;

    EndPoiSelectedListener(TrafficQueryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPoiSelected(MapItem poi) {
        fragment.setToPoi(poi);
    }
}
