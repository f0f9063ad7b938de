package com.mirora.model;

import android.content.Context;

import com.mirora.android.location.Position;

import org.json.JSONObject;

/**
 * A route request ("t") between two places of one city.
 */
public class TrafficQuery extends ResponseData {

    public TrafficQuery(Context context) {
        super(context, "t");
    }

    /** mode: 1 normal, 2 simple, 3 deal; the result goes back to the panel sourceViewId. */
    public final void setup(MapItem start, MapItem end, int mode, int sourceViewId, String tipText) {
        putPlace("s", start);
        putPlace("e", end);
        addParameter("mode", String.valueOf(mode));
        this.sourceViewId = sourceViewId;
        this.targetViewId = sourceViewId;
        this.tipText = tipText;
    }

    private void putPlace(String prefix, MapItem place) {
        addParameter(prefix + "n", place.getName());
        Position p = place.getPosition();
        if (p != null) {
            addParameter(prefix + "x", String.valueOf(p.getLon()));
            addParameter(prefix + "y", String.valueOf(p.getLat()));
        }
    }

    @Override
    protected ModelResponse parse(JSONObject json) {
        return new TrafficResult(json);
    }

    public final TrafficResult getResult() {
        return response instanceof TrafficResult ? (TrafficResult) response : null;
    }

    /** The answer's transit part: a route answer, or the traffic of a search answer set on it. */
    public final TrafficModel getTrafficModel() {
        return response instanceof TrafficModel ? (TrafficModel) response : null;
    }

    /** The HTTP status of the exchange; 0 when no answer came back. */
    public final int getStatusCode() {
        return errorCode < 0 ? 0 : errorCode;
    }
}
