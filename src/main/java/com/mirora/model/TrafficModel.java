/*
 * Parses a transit answer into its type and two plan lists. Both lists go through
 * ResponseData.plans, which returns an empty list for a missing key, so neither list is ever null.
 */
package com.mirora.model;

import org.json.JSONObject;

import java.util.List;

/**
 * Transit result: type (0 error, 1 plans, 2 lines, 3 position out of bounds), plans and lines.
 */
public class TrafficModel extends ModelResponse {

    protected final int type;
    protected final List<TrafficPlan> planList;
    protected final List<TrafficPlan> lineList;

    public TrafficModel(JSONObject json) {
        super(json);
        // An answer without a type reads as 0.
        type = json.optInt("type", 0);
        planList = ResponseData.plans(json.optJSONArray("plans"));
        lineList = ResponseData.plans(json.optJSONArray("lines"));
    }

    public final int getType() {
        return type;
    }

    public final List<TrafficPlan> getPlanList() {
        return planList;
    }

    public final List<TrafficPlan> getLineList() {
        return lineList;
    }
}
