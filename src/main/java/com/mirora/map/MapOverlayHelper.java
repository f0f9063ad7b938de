package com.mirora.map;

import com.engine.map.layer.MapLayer;
import com.mirora.Sphinx;
import com.mirora.android.location.Position;
import com.mirora.model.MapItem;

/** Puts single items on the map's overlay layers. */
public class MapOverlayHelper {
    /** Makes item the only item of the layer; tag ("POPUP_ITEM", "FALLING_ITEM") sets how it is drawn. */
    public static void showItem(String layerName, Sphinx sphinx, MapItem item, String tag) {
        MapView mapView = sphinx.getMapView();
        MapLayer layer = mapView.getLayer(layerName);
        layer.clear();
        layer.tag = tag;
        layer.add(item);
        if ("POPUP_ITEM".equals(tag)) layer.tapListener = sphinx.popupItemListener; // a tap on the popup: nearby search
        mapView.invalidate();
    }

    /** Draws the selection marker at position on the selected-point layer. */
    public static void showSelectedPoint(Sphinx sphinx, Position position) {
        MapItem item = new MapItem();
        item.setPosition(position);
        showItem(MapLayer.TERTIARY_LOCKED_LAYER, sphinx, item, "FALLING_ITEM");
    }
}
