package com.mirora.map;

import com.mirora.android.location.Position;

/** A point of the map was selected (every tap on the empty map). */
public interface SelectPointListener {
    void onSelectPoint(Position position);
}
