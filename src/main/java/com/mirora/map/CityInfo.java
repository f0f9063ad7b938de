package com.mirora.map;

import com.mirora.android.location.Position;

/** One city of the city data file: id, name, centre, bounds and whether it is served. */
public class CityInfo {
    private final int id;
    private final String name;
    private final Position position;
    /** minLat, minLon, maxLat, maxLon */
    private final double[] bounds;
    private final boolean available;

    public CityInfo(int id, String name, Position position, double[] bounds, boolean available) {
        this.id = id;
        this.name = name;
        this.position = position;
        this.bounds = bounds;
        this.available = available;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Position getPosition() {
        return position;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean contains(Position p) {
        return bounds != null && p.getLat() >= bounds[0] && p.getLon() >= bounds[1] && p.getLat() <= bounds[2] && p.getLon() <= bounds[3];
    }
}
