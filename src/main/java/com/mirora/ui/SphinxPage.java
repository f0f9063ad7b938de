package com.mirora.ui;

import com.engine.map.layer.MapLayer;
import com.mirora.Sphinx;

/**
 * The map panel: the map itself, with no view of its own over it. Its layer is the one the map
 * shows as its base.
 */
public class SphinxPage extends BasePanel {

    public SphinxPage(Sphinx sphinx) {
        super(sphinx);
    }

    public MapLayer getMapLayer() {
        return activity.getMapView().getLayer(MapLayer.BASE_LAYER);
    }
}
