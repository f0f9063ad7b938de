/*
 * Position listener that clears sphinx.suppressIntent on every callback. Clearing it lets
 * SphinxPositionTapListener forward long presses again and lets SphinxMapTapListener handle popup
 * taps again. SphinxMeasureEndListener is the listener that sets the flag.
 */
package com.mirora;

import com.engine.map.layer.MapLayer;
import com.mirora.android.location.Position;
import com.mirora.map.PositionListener;
import com.mirora.ui.SphinxPage;

final class SphinxIdleListener implements PositionListener {
    final Sphinx sphinx;

    SphinxIdleListener(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void onPosition(Position position) {
        // The flag is cleared before any mode check, so this happens in every mode, including
        // CLICK_SELECT_POINT and MEASURE_DISTANCE.
        sphinx.suppressIntent = false;
        if(sphinx.mapMode.equals(SphinxState.CLICK_SELECT_POINT)) {
        }
        else {
            if(sphinx.mapMode.equals(SphinxState.MEASURE_DISTANCE)) {
            }
            else {
                SphinxPage page = sphinx.getMapPanel();
                if(page == sphinx.activePanel) {
                    String mapLayerId = page.getMapLayer().getName();
                    if(!MapLayer.PRIMARY_LOCKED_LAYER.equals(mapLayerId) && !MapLayer.SECONDARY_LOCKED_LAYER.equals(mapLayerId) && MapLayer.TERTIARY_LOCKED_LAYER.equals(mapLayerId)) {
                    }
                }
            }
        }
    }
}
