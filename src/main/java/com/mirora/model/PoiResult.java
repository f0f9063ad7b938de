package com.mirora.model;

import org.json.JSONObject;

import java.util.List;

/**
 * The POI list of a search answer; show type 0 lists them, 1 opens the detail browser and map.
 */
public class PoiResult {

    private final long showType;
    private final List<MapItem> poiList;

    public PoiResult(JSONObject json) {
        showType = json.optLong("showType", 0);
        poiList = ResponseData.items(json.optJSONArray("list"));
    }

    public final long getShowType() {
        return showType;
    }

    public final List<MapItem> getPoiList() {
        return poiList;
    }
}
