/*
 * Position listener that acts only outside MEASURE_DISTANCE mode. It resets the sphinx map mode on
 * each event. When mapTools.state is 3, it first sets suppressIntent and refreshes the reset tip.
 * While suppressIntent is set, long presses and popup taps are ignored until SphinxIdleListener
 * clears the flag.
 */
package com.mirora;

import com.engine.map.layer.MapLayer;
import com.mirora.android.location.Position;
import com.mirora.map.PositionListener;

final class SphinxMeasureEndListener implements PositionListener {
    final Sphinx sphinx;

    SphinxMeasureEndListener(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void onPosition(Position position) {
        if(!sphinx.mapMode.equals(SphinxState.MEASURE_DISTANCE)) {
            if(sphinx.mapTools.state == 3) {
                sphinx.suppressIntent = true;
                sphinx.updateResetTip(sphinx.mapTools.state);
            }

            sphinx.resetMapMode();
            if(sphinx.isMapLayerClickable(MapLayer.BASE_LAYER)) {
            }
        }
    }
}
