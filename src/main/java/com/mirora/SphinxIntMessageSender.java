package com.mirora;

import android.os.Message;

import com.mirora.map.IntMessageListener;

final class SphinxIntMessageSender implements IntMessageListener {
    final Sphinx sphinx;

    SphinxIntMessageSender(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void sendIntMessage(int message) {
        // The int travels in arg1; the modeRoute branch hands it to mapEngine.updateScale.
        Message msg = Message.obtain();
        msg.what = Sphinx.modeRoute;
        msg.arg1 = message;
        sphinx.handler.sendMessage(msg);
    }
}
