package com.mirora;

import android.os.Message;

import com.mirora.android.location.Position;
import com.mirora.map.PositionTapListener;

final class SphinxPositionTapListener implements PositionTapListener {
    final Sphinx sphinx;

    SphinxPositionTapListener(Sphinx sphinx) {
        this.sphinx = sphinx;
    }

    @Override
    public final void onLongPress(Position position) {
        // Long presses are dropped while suppressIntent is set; otherwise the position reaches the
        // handler's msgLongPress branch as msg.obj.
        if(!sphinx.suppressIntent) {
            Message message = Message.obtain();
            message.what = Sphinx.msgLongPress;
            message.obj = position;
            sphinx.handler.sendMessage(message);
        }
    }
}
