package com.mirora.model;

import android.content.Context;

import com.mirora.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A search request ("s"); the answer type follows its "dty" parameter (see ResponseData).
 */
public class DataQuery extends ResponseData {

    /** Query type of a plain nearby search: every category list is allowed. */
    public static final int QUERY_TYPE_NEARBY = 1;

    private static volatile FilterResult filterConfig;

    private MapItem poi;
    private int queryType = QUERY_TYPE_NEARBY;

    public DataQuery(Context context) {
        this(context, "s");
    }

    protected DataQuery(Context context, String apiType) {
        super(context, apiType);
    }

    /** A new query with the parameters, city and setup of another; the answer is not copied. */
    public DataQuery(DataQuery other) {
        this(other.context);
        copyFrom(other);
        poi = other.poi;
        queryType = other.queryType;
    }

    public final void setup(int sourceViewId, int targetViewId, String tipText) {
        setup(sourceViewId, targetViewId, tipText, false);
    }

    public final void setup(int sourceViewId, int targetViewId, String tipText, boolean turnPage) {
        setup(sourceViewId, targetViewId, tipText, turnPage, false, poi);
    }

    /**
     * Ids of the panel/view that sent the query and of the one that gets the result, the progress
     * text (null: none), whether this fetches a further page, (unused) and the place the query is
     * about.
     */
    public final void setup(int sourceViewId, int targetViewId, String tipText, boolean turnPage,
            boolean unused, MapItem poi) {
        this.sourceViewId = sourceViewId;
        this.targetViewId = targetViewId;
        this.tipText = tipText;
        this.turnPage = turnPage;
        this.poi = poi;
    }

    public final boolean isPageQuery() {
        return isTurnPage();
    }

    public final MapItem getPoi() {
        return poi;
    }

    /** The place a nearby search is centred on (the query's place; an empty one when unset). */
    public final MapItem getSearchCondition() {
        if (poi == null) {
            poi = new MapItem();
        }
        return poi;
    }

    public final int getQueryType() {
        return queryType;
    }

    public final void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    /** Whether category list dataType (2, 4, 13, 14) may be queried for a query of queryType. */
    public static boolean checkDataType(int queryType, long dataType) {
        return queryType == QUERY_TYPE_NEARBY
                && (dataType == 2 || dataType == 4 || dataType == 13 || dataType == 14);
    }

    @Override
    protected ModelResponse parse(JSONObject json) throws JSONException {
        String dty = String.valueOf(getParameter("dty"));
        switch (dty) {
            case "1":
                return new DataQueryResponse(json);
            case "2":
            case "4":
            case "13":
            case "14":
                return new DiscoverResponse(json);
            case "11":
                return new PoiCommentResponse(json);
            case "18":
                return new PullMessage(json);
            case "23":
                FilterResult result = new FilterResult(json);
                if (result.getCode() == 200) {
                    filterConfig = result;
                    AppConfig.setPref(context, "prefs_filter_config", json.toString());
                }
                return result;
            case "40":
                return new AppList(json);
            default:
                return new ModelResponse(json);
        }
    }

    /**
     * Loads the filter config kept from the last dty 23 answer (for search dty/subty), unless it
     * is loaded already. getFilterConfig() stays null when none was received yet.
     */
    public static void loadFilterConfig(String dty, String subty, Context context, int cityId) {
        if (filterConfig == null) {
            String text = AppConfig.getPref(context, "prefs_filter_config", "");
            try {
                if (text.length() > 0) {
                    filterConfig = new FilterResult(new JSONObject(text));
                }
            } catch (JSONException e) {
                // nothing usable kept
            }
        }
    }

    public static FilterResult getFilterConfig() {
        return filterConfig;
    }

    /**
     * Builds a filter tree: a root whose children are the options with the given ids in that
     * order (id 0, or an unknown id, gives an empty placeholder option), each with its
     * sub-options as children.
     */
    public static FilterItem makeFilter(Context context, List ids, String version, List options,
            byte key, boolean unused) {
        FilterItem root = new FilterItem(null);
        for (Object id : ids) {
            FilterOption found = null;
            for (Object o : options) {
                if (((FilterOption) o).getId() == ((Long) id).longValue()) {
                    found = (FilterOption) o;
                }
            }
            root.getChildren().add(FilterItem.of(found != null ? found : new FilterOption((Long) id, "")));
        }
        return root;
    }
}
