/*
 * Parses the filter config answer. The base class takes code and message first, then the version
 * and each top-level option are read, and each option builds its own subtree.
 */
package com.mirora.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter config (answer to dty 23): its version and top-level options.
 */
public class FilterResult extends ModelResponse {

    private final String version;
    private final List<FilterOption> optionList = new ArrayList<FilterOption>();

    public FilterResult(JSONObject json) {
        super(json);
        // An answer without a version reads as "0.0.0".
        version = json.optString("version", "0.0.0");
        JSONArray array = json.optJSONArray("options");
        // Options keep the server's order, and a missing array leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            optionList.add(new FilterOption(array.optJSONObject(i)));
        }
    }

    public final List<FilterOption> getOptionList() {
        return optionList;
    }

    public final String getVersion() {
        return version;
    }
}
