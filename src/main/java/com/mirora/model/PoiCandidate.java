package com.mirora.model;

/**
 * One choice for an ambiguous route endpoint.
 */
public class PoiCandidate {

    private final MapItem poi;

    public PoiCandidate(MapItem poi) {
        this.poi = poi;
    }

    public final MapItem getPoi() {
        return poi;
    }

    public final String getName() {
        return poi.getName();
    }
}
