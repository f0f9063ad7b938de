package com.mirora.map;

import com.engine.map.layer.MapLayer;
import com.mirora.Sphinx;
import com.mirora.model.MapItem;

import java.util.List;

/** Shows a POI result list on the map's POI layer. */
public class PoiOverlayHelper {
    /**
     * Replaces the POI layer's items with pois (MapItems) and centres the map on pois[index]; taps
     * on them go to callback.
     */
    public static void showPois(Sphinx sphinx, List pois, int index, PopupTapListener callback) {
        MapView mapView = sphinx.getMapView();
        MapLayer layer = mapView.getLayer(MapLayer.PRIMARY_LOCKED_LAYER);
        layer.clear();
        layer.tapListener = callback;
        for (Object poi : pois) {
            layer.add((MapItem) poi);
        }
        if (index < pois.size() && ((MapItem) pois.get(index)).getPosition() != null) {
            mapView.moveTo(((MapItem) pois.get(index)).getPosition(), mapView.getZoomLevel());
        } else {
            mapView.invalidate();
        }
    }
}
