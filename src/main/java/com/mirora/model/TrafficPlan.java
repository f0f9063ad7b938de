package com.mirora.model;

import com.mirora.android.location.Position;

import org.json.JSONObject;

import java.util.List;

/**
 * One route plan or bus line: its type (1 and 3 are drawn on the map, 2 is a transfer list), a
 * name and the points of its path.
 */
public class TrafficPlan {

    private final int type;
    private final String name;
    private final List<Position> positions;

    public TrafficPlan(JSONObject json) {
        type = json.optInt("type", 0);
        name = json.optString("name", "");
        positions = ResponseData.positions(json.optJSONArray("points"));
    }

    public final int getType() {
        return type;
    }

    public final String getName() {
        return name;
    }

    public final List<Position> getPositions() {
        return positions;
    }
}
