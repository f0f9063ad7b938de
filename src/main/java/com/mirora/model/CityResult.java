package com.mirora.model;

import org.json.JSONObject;

/**
 * One city of a multi-city search answer with its hit count.
 */
public class CityResult {

    private final long cityId;
    private final int resultCount;

    public CityResult(JSONObject json) {
        cityId = json.optLong("id");
        resultCount = json.optInt("count");
    }

    public final long getCityId() {
        return cityId;
    }

    public final int getResultCount() {
        return resultCount;
    }
}
