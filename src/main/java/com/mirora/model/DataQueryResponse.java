/*
 * Splits a search answer into its optional parts, building a part only when its key holds a JSON
 * object or array. The whole object goes to ModelResponse first, and each part is fixed at
 * construction. Callers tell which kind of answer arrived by which getters return non-null.
 */
package com.mirora.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to a search (dty 1): any of transit plans, a region, a city list or a POI list.
 */
public class DataQueryResponse extends ModelResponse {

    private final TrafficModel trafficModel;
    private final MapRegion mapRegion;
    private final List<CityResult> cityResults;
    private final PoiResult poiResult;

    public DataQueryResponse(JSONObject json) {
        super(json);
        JSONObject traffic = json.optJSONObject("traffic");
        trafficModel = traffic == null ? null : new TrafficModel(traffic);
        JSONObject region = json.optJSONObject("region");
        mapRegion = region == null ? null : new MapRegion(region);
        JSONArray cities = json.optJSONArray("cities");
        // A missing cities array gives null, not an empty list, so an absent city list stays
        // distinct from an empty one.
        if (cities == null) {
            cityResults = null;
        } else {
            cityResults = new ArrayList<CityResult>();
            for (int i = 0; i < cities.length(); i++) {
                cityResults.add(new CityResult(cities.optJSONObject(i)));
            }
        }
        JSONObject poi = json.optJSONObject("poi");
        poiResult = poi == null ? null : new PoiResult(poi);
    }

    public final TrafficModel getTrafficModel() {
        return trafficModel;
    }

    public final MapRegion getMapRegion() {
        return mapRegion;
    }

    public final List<CityResult> getCityResults() {
        return cityResults;
    }

    public final PoiResult getPoiResult() {
        return poiResult;
    }
}
