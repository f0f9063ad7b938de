package com.mirora;

import android.view.View;

/**
 * The map-only face of a Sphinx: a click on the map view builds the map panel, a click on the
 * title bar builds the map status panel.
 */
final class OnlyMapView {
    final Sphinx sphinx;

    OnlyMapView(Sphinx sphinx, View mapView, View titleBar) {
        this.sphinx = sphinx;
        mapView.setOnClickListener(new MapPanelClickListener(this));
        titleBar.setOnClickListener(new MapStatusPanelClickListener(this));
    }
}
