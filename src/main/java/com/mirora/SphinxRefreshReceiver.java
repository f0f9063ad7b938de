package com.mirora;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SphinxRefreshReceiver extends BroadcastReceiver {
    final Sphinx sphinx;

    SphinxRefreshReceiver(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Any broadcast refreshes the map info panel; the context and intent contents are ignored.
        sphinx.getMapInfoPanel().refresh();
    }
}
