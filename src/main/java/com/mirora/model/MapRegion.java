package com.mirora.model;

import com.mirora.android.location.Position;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A region to move the map to: its centre and the points bounding it.
 */
public class MapRegion {

    private final Position position;
    private final ArrayList<Position> bounds;

    public MapRegion(JSONObject json) {
        position = json.has("x") ? new Position(json.optDouble("y"), json.optDouble("x")) : null;
        bounds = ResponseData.positions(json.optJSONArray("bounds"));
    }

    public final Position getPosition() {
        return position;
    }

    public final ArrayList<Position> getBounds() {
        return bounds;
    }
}
