/*
 * Position listener that adds each position as a point on the common panel, but only in
 * MEASURE_DISTANCE mode. In every other mode the event is dropped.
 */
package com.mirora;

import com.mirora.android.location.Position;
import com.mirora.map.PositionListener;

final class SphinxMeasureListener implements PositionListener {
    final Sphinx sphinx;

    SphinxMeasureListener(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void onPosition(Position position) {
        if(sphinx.mapMode.equals(SphinxState.MEASURE_DISTANCE)) {
            sphinx.getCommonPanel().addPoint(position);
        }
    }
}
