/*
 * Parses the promoted app answer into its push interval text, which is null when absent, and one
 * AppInfo per entry of the apps array, each wrapping that entry's JSON object.
 */
package com.mirora.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to the promoted app query (dty 40): the push interval and the apps.
 */
public class AppList extends ModelResponse {

    private final String pushTime;
    private final List<AppInfo> appList = new ArrayList<AppInfo>();

    public AppList(JSONObject json) {
        super(json);
        pushTime = json.optString("pushTime", null);
        JSONArray apps = json.optJSONArray("apps");
        // A missing apps array ends the loop at once, leaving the list empty.
        for (int i = 0; apps != null && i < apps.length(); i++) {
            appList.add(new AppInfo(apps.optJSONObject(i)));
        }
    }

    public final String getPushTime() {
        return pushTime;
    }

    public final List<AppInfo> getAppList() {
        return appList;
    }
}
