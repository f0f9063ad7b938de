package com.mirora.stat;

import android.content.Context;
import android.text.TextUtils;

import com.mirora.model.DataQuery;
import com.mirora.stats.StatManager;
import com.mirora.util.DialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Uploads stats to the server as a query of kind "stats" (ResponseData's wire format): "actions"
 * (one action "code,param,.." per line) plus either "adid", "channel", "version" (report) or
 * "file" (upload of a stats file). An answer means taken.
 */
public final class Reporter {

    /** Sends the actions statManager kept with the ad identifiers; sent actions are dropped. */
    public static boolean report(Context context, StatManager statManager, String adId, String adChannel, String adVersion) {
        List<String> actions = statManager.getActions();
        boolean sent = post(context, "adid", adId, "channel", adChannel, "version", adVersion,
                "actions", TextUtils.join("\n", actions));
        if (sent) {
            statManager.clear(actions.size());
        }
        return sent;
    }

    /** Sends the lines of a stats file LogService wrote. */
    public static boolean upload(Context context, File file) {
        try {
            return post(context, "file", file.getName(), "actions", new String(DialogUtil.readFile(file), "UTF-8"));
        } catch (IOException e) {
            return false;
        }
    }

    /** Blocking: call it off the UI thread. params are name, value pairs. */
    private static boolean post(Context context, String... params) {
        DataQuery query = new DataQuery(context, "stats") {};
        for (int i = 0; i < params.length; i += 2) {
            query.addParameter(params[i], params[i + 1]);
        }
        query.query();
        return query.getResponse() != null;
    }
}
