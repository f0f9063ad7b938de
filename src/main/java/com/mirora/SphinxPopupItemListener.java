/*
 * Turns a tap on a map popup item into a nearby search on Sphinx.
 */
package com.mirora;

import com.mirora.android.location.Position;
import com.mirora.map.PopupTapListener;

final class SphinxPopupItemListener implements PopupTapListener {
    final Sphinx sphinx;

    SphinxPopupItemListener(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void onPopupTap(Position location, String id, Position position) {
        // MapView passes the tapped item's position and name here.
        sphinx.searchNearby(location, id);
    }
}
