/*
 * Location listener that records a stats event and then passes each new position to
 * sphinx.mapEngine.updateLocation.
 */
package com.mirora;

import com.mirora.android.location.Position;
import com.mirora.map.LocationListener;

final class SphinxLocationListener implements LocationListener {
    final Sphinx sphinx;

    SphinxLocationListener(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void onLocationChanged(Position position) {
        sphinx.statsCollector.record("FBBB");
        // The stats event is recorded first, so it is counted even if the engine update fails.
        sphinx.mapEngine.updateLocation(position);
    }
}
