package com.mirora.map;

import com.mirora.android.location.Position;

/** A position event of the map (tap, end of a drag, map at rest: see the MapView setters). */
public interface PositionListener {
    void onPosition(Position position);
}
