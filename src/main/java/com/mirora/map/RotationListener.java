package com.mirora.map;

/** The map rotated by angle degrees (a delta); mapView.getMapRotation() gives the total. */
public interface RotationListener {
    void onRotate(MapView mapView, float angle);
}
