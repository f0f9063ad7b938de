/*
 * Click listener that calls getMapPanel on the sphinx of the OnlyMapView it was built with, on any
 * click.
 */
package com.mirora;

import android.view.View;

final class MapPanelClickListener implements View.OnClickListener {
    final OnlyMapView mapView;

    MapPanelClickListener(OnlyMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public final void onClick(View view) {
        mapView.sphinx.getMapPanel();
    }
}
