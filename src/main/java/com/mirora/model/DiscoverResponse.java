package com.mirora.model;

import org.json.JSONObject;

import java.util.List;

/**
 * Answer to a category list query (dty 2, 4, 13, 14); code 700 when there is none.
 */
public class DiscoverResponse extends ModelResponse {

    private final Result result;

    public DiscoverResponse(JSONObject json) {
        super(json);
        result = json.has("list") ? new Result(ResponseData.items(json.optJSONArray("list"))) : null;
    }

    public final Result getResult() {
        return result;
    }

    /** The listed places. */
    public static class Result {
        private final List<MapItem> list;

        Result(List<MapItem> list) {
            this.list = list;
        }

        public final List<MapItem> getList() {
            return list;
        }
    }
}
