/*
 * Scale listener that resets map state, records a stats event and passes the scale to the map
 * engine. In CLICK_SELECT_POINT mode it then redraws the selected point when the map panel's layer
 * holds exactly one item, as the handler's msgSelectPoint branch does.
 */
package com.mirora;

import com.engine.map.layer.MapLayer;
import com.mirora.map.MapOverlayHelper;
import com.mirora.map.ScaleListener;

final class SphinxScaleListener implements ScaleListener {
    final Sphinx sphinx;

    SphinxScaleListener(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void onScaleChanged(float scale) {
        sphinx.resetMapState();
        sphinx.statsCollector.record("FBBM");
        sphinx.mapEngine.updateScale(scale);
        if(sphinx.mapMode.equals(SphinxState.CLICK_SELECT_POINT)) {
            MapLayer layer = sphinx.getMapPanel().getMapLayer();
            if(layer != null && layer.size() == 1) {
                MapOverlayHelper.showSelectedPoint(sphinx, layer.getItem(0).getPosition());
            }
        }
    }
}
