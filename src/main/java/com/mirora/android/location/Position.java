package com.mirora.android.location;

/** A geographic point in degrees, with the accuracy of its fix in metres (0 when unknown). */
public class Position {
    private final double lat;
    private final double lon;
    private float accuracy;

    public Position(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public String toString() {
        return lat + "," + lon;
    }
}
