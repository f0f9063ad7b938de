/*
 * Position listener that does nothing in CLICK_SELECT_POINT mode. In MEASURE_DISTANCE mode it adds
 * the position as a point on the common panel, as SphinxMeasureListener does. In any other mode it
 * stops early when the active map panel shows a locked layer, and otherwise goes on to check the
 * long-click and popup layers.
 */
package com.mirora;

import com.engine.map.layer.MapLayer;
import com.mirora.android.location.Position;
import com.mirora.map.PositionListener;
import com.mirora.ui.SphinxPage;

final class SphinxPositionListener implements PositionListener {
    final Sphinx sphinx;

    SphinxPositionListener(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void onPosition(Position position) {
        if(sphinx.mapMode.equals(SphinxState.CLICK_SELECT_POINT)) {
        }
        else {
            if(sphinx.mapMode.equals(SphinxState.MEASURE_DISTANCE)) {
                sphinx.getCommonPanel().addPoint(position);
            }
            else {
                SphinxPage page = sphinx.getMapPanel();
                // The locked-layer test runs only when the map panel is the active panel.
                // Otherwise the layer checks below run whatever layer the panel holds.
                if(page == sphinx.activePanel) {
                    String mapLayerId = page.getMapLayer().getName();
                    if(MapLayer.PRIMARY_LOCKED_LAYER.equals(mapLayerId) || MapLayer.SECONDARY_LOCKED_LAYER.equals(mapLayerId) || MapLayer.TERTIARY_LOCKED_LAYER.equals(mapLayerId)) {
                        return;
                    }
                }

                if(!sphinx.isMapLayerClickable(MapLayer.LONG_CLICK_LAYER) && !sphinx.isMapLayerClickable(MapLayer.POPUP_LAYER)
                        && !sphinx.isMapLayerVisible(MapLayer.LONG_CLICK_LAYER) && sphinx.isMapLayerVisible(MapLayer.POPUP_LAYER)) {
                }
            }
        }
    }
}
