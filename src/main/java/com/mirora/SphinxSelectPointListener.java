package com.mirora;

import android.os.Message;

import com.mirora.android.location.Position;
import com.mirora.map.SelectPointListener;

final class SphinxSelectPointListener implements SelectPointListener {
    final Sphinx sphinx;

    SphinxSelectPointListener(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void onSelectPoint(Position position) {
        sphinx.statsCollector.record("FBBD");
        // Queued for the handler's msgSelectPoint branch, which redraws the layer's single item and
        // never reads obj.
        Message message = Message.obtain();
        message.what = Sphinx.msgSelectPoint;
        message.obj = position;
        sphinx.handler.sendMessage(message);
    }
}
