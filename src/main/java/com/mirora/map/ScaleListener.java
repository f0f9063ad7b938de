package com.mirora.map;

/** A pinch zoom ended at this zoom level. */
public interface ScaleListener {
    void onScaleChanged(float scale);
}
