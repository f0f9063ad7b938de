/*
 * Click listener that calls getMapStatusPanel on the sphinx of the OnlyMapView it was built with,
 * on every click.
 */
package com.mirora;

import android.view.View;

final class MapStatusPanelClickListener implements View.OnClickListener {
    final OnlyMapView mapView;

    MapStatusPanelClickListener(OnlyMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public final void onClick(View v) {
        mapView.sphinx.getMapStatusPanel();
    }
}
