package com.mirora.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to a route query: type 0 nothing found, 1 plans, 2 candidates for an ambiguous start
 * and/or end (null when that side is clear).
 */
public class TrafficResult extends TrafficModel {

    private final List<PoiCandidate> startCandidates;
    private final List<PoiCandidate> endCandidates;

    public TrafficResult(JSONObject json) {
        super(json);
        startCandidates = candidates(json.optJSONArray("start"));
        endCandidates = candidates(json.optJSONArray("end"));
    }

    private static List<PoiCandidate> candidates(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<PoiCandidate> list = new ArrayList<PoiCandidate>();
        for (MapItem poi : ResponseData.items(array)) {
            list.add(new PoiCandidate(poi));
        }
        return list;
    }

    public final List<PoiCandidate> getStartCandidates() {
        return startCandidates;
    }

    public final List<PoiCandidate> getEndCandidates() {
        return endCandidates;
    }
}
