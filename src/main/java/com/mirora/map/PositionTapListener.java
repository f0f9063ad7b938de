package com.mirora.map;

import com.mirora.android.location.Position;

/** A long press on the map. */
public interface PositionTapListener {
    void onLongPress(Position position);
}
