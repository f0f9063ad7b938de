/*
 * Rotation listener that keeps the compass and the reset tip in step with the map view's rotation.
 */
package com.mirora;

import com.mirora.map.MapView;
import com.mirora.map.RotationListener;

final class SphinxRotationListener implements RotationListener {
    final Sphinx sphinx;

    SphinxRotationListener(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void onRotate(MapView mapView, float angle) {
        // Angles within 0.0001 of zero leave the compass as it is. The compass takes the map
        // view's total rotation, not the angle delta.
        if(Math.abs(angle) > 0.0001) {
            sphinx.setCompassRotation(mapView.getMapRotation());
        }

        // The reset tip is refreshed on every callback, even when the compass is not.
        sphinx.updateResetTip(sphinx.mapTools.state);
    }
}
