package com.mirora;

import android.os.Message;

import com.mirora.map.IntMessageListener;

final class SphinxIntMessageSender implements IntMessageListener {
    final Sphinx sphinx;

    SphinxIntMessageSender(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void sendIntMessage(int zoomLevel) {
        // The zoom level travels in arg1; the msgUpdateScale branch hands it to
        // mapEngine.updateScale.
        Message msg = Message.obtain();
        msg.what = Sphinx.msgUpdateScale;
        msg.arg1 = zoomLevel;
        sphinx.handler.sendMessage(msg);
    }
}
