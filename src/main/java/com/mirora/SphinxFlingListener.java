package com.mirora;

import com.mirora.map.FlingListener;

final class SphinxFlingListener implements FlingListener {
    final Sphinx sphinx;

    SphinxFlingListener(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void onFling(float speed) {
        // Flings slower than flingThreshold reset the compass; faster ones only refresh the reset
        // tip.
        if(Math.abs(speed) < Sphinx.flingThreshold) {
            sphinx.resetCompass();
        }
        else {
            sphinx.updateResetTip(sphinx.mapTools.state);
        }
    }
}
