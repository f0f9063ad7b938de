/*
 * Handles a popup tap according to the sphinx map mode. In CLICK_SELECT_POINT mode it does
 * nothing. In MEASURE_DISTANCE mode it adds the tapped position to the common panel. In any other
 * mode it replaces existing markers with a new popup item. Every tap is ignored while
 * suppressIntent is set, which SphinxMeasureEndListener sets and SphinxIdleListener clears.
 */
package com.mirora;

import com.engine.map.layer.MapLayer;
import com.mirora.android.location.Position;
import com.mirora.map.MapOverlayHelper;
import com.mirora.map.PopupTapListener;
import com.mirora.model.MapItem;
import com.mirora.ui.SphinxPage;

final class SphinxMapTapListener implements PopupTapListener {
    final Sphinx sphinx;

    SphinxMapTapListener(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void onPopupTap(Position location, String id, Position position) {
        if(!sphinx.suppressIntent) {
            if(sphinx.mapMode.equals(SphinxState.CLICK_SELECT_POINT)) {
            }
            else {
                if(sphinx.mapMode.equals(SphinxState.MEASURE_DISTANCE)) {
                    sphinx.getCommonPanel().addPoint(position);
                }
                else {
                    // Both marker layers are cleared before the locked-layer check, so even a tap
                    // that returns early removes any long-press or popup marker.
                    sphinx.mapEngine.clearLayer(MapLayer.LONG_CLICK_LAYER);
                    sphinx.mapEngine.clearLayer(MapLayer.POPUP_LAYER);
                    SphinxPage page = sphinx.getMapPanel();
                    // The locked-layer check applies only when the map panel is the active panel.
                    // Its layer name is compared with the three locked layer names.
                    if(page == sphinx.activePanel) {
                        String mapLayerId = page.getMapLayer().getName();
                        if(MapLayer.PRIMARY_LOCKED_LAYER.equals(mapLayerId) || MapLayer.SECONDARY_LOCKED_LAYER.equals(mapLayerId) || MapLayer.TERTIARY_LOCKED_LAYER.equals(mapLayerId)) {
                            return;
                        }
                    }

                    // The mode returns to NORMAL before the popup is shown, which also ends a
                    // LONG_CLICK_SELECT_POINT mode set by the message handler's long-press branch.
                    sphinx.setMapMode(SphinxState.NORMAL);
                    // The popup item takes its position from location, not position, and its name
                    // from id.
                    MapItem item = new MapItem();
                    item.setPosition(location);
                    item.setName(id);
                    item.setSourceType(1);
                    item.setIconType(16);
                    MapOverlayHelper.showItem(MapLayer.POPUP_LAYER, sphinx, item, "POPUP_ITEM");
                }
            }
        }
    }
}
