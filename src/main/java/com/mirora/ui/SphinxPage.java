package com.mirora.ui;

import com.engine.map.layer.MapLayer;
import com.mirora.Sphinx;
import com.mirora.map.MapView;

/**
 * The map panel: the map itself, with no view of its own over it. Its layer is the topmost locked
 * layer holding items (selected point, route plan, POI results), else the map's base layer.
 */
public class SphinxPage extends BasePanel {

    public SphinxPage(Sphinx sphinx) {
        super(sphinx);
    }

    public MapLayer getMapLayer() {
        MapView map = activity.getMapView();
        for (String name : new String[] {MapLayer.TERTIARY_LOCKED_LAYER, MapLayer.SECONDARY_LOCKED_LAYER, MapLayer.PRIMARY_LOCKED_LAYER}) {
            if (map.getLayer(name).size() > 0) {
                return map.getLayer(name);
            }
        }
        return map.getLayer(MapLayer.BASE_LAYER);
    }
}
