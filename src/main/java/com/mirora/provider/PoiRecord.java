package com.mirora.provider;

import com.mirora.model.MapItem;

/**
 * One row of place history: a label and its place. The "select on map" row has no place.
 */
public class PoiRecord {

    public String name;

    public MapItem poi;

    public PoiRecord(String name, MapItem poi) {
        this.name = name;
        this.poi = poi;
    }

    public boolean isSelectOnMap() {
        return poi == null;
    }
}
