package com.mirora.map;

/** A fling on the map, with its speed in pixels per second. */
public interface FlingListener {
    void onFling(float speed);
}
