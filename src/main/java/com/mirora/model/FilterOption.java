/*
 * Builds a tree of filter options from JSON. The JSON constructor reads id and name, then recurses
 * into each entry of "children", so one call parses the whole subtree depth-first.
 */
package com.mirora.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter choice from the filter config, with its sub-choices.
 */
public class FilterOption {

    private final long id;
    private final String name;
    private final List<FilterOption> children = new ArrayList<FilterOption>();

    FilterOption(long id, String name) {
        this.id = id;
        this.name = name;
    }

    FilterOption(JSONObject json) {
        // A missing id reads as 0 and a missing name reads as the empty string.
        this(json.optLong("id"), json.optString("name", ""));
        JSONArray array = json.optJSONArray("children");
        // Without a "children" array the list stays empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            children.add(new FilterOption(array.optJSONObject(i)));
        }
    }

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    /** The option itself (list entries are options, not wrappers). */
    public final FilterOption getOption() {
        return this;
    }

    public final List<FilterOption> getChildren() {
        return children;
    }
}
