/*
 * Status listener that posts an empty requestLocation message to sphinx.handler when the status
 * code is 400, and ignores every other code.
 */
package com.mirora;

import com.mirora.map.StatusListener;

final class SphinxStatusListener implements StatusListener {
    final Sphinx sphinx;

    SphinxStatusListener(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void onStatusCode(int statusCode) {
        if(statusCode == 400) {
            sphinx.handler.sendEmptyMessage(Sphinx.requestLocation);
        }
    }
}
