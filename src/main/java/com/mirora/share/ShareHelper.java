package com.mirora.share;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirora.R;
import com.mirora.android.app.TKActivity;
import com.mirora.model.DataQuery;
import com.mirora.model.ModelResponse;

/**
 * The share channels an activity offers. The Sina sign-in runs through the attached controller.
 */
public class ShareHelper {

    static final String SINA = "com_mirora_share_impl_SinaWeiboShare";
    static final String TENCENT = "com_mirora_share_impl_TencentOpenShare";

    final TKActivity activity;
    final boolean hasSina;
    ShareController controller;

    public ShareHelper(TKActivity activity, boolean hasSina, boolean hasTencent) {
        this.activity = activity;
        this.hasSina = hasSina;
    }

    /** Either may be null (no share helper made yet); then nothing is attached. */
    public static void attachController(ShareHelper helper, ShareController controller) {
        if (helper != null) {
            helper.controller = controller;
        }
    }

    public final void authorizeSina() {
        if (hasSina && controller != null) {
            controller.authorize(SINA);
        }
    }

    /**
     * Posts a share to the server stand-in (blocking; call it off the UI thread): POST to
     * serverAddress + "/share" in the query wire format with channel (the channel key), account,
     * text and image (the picture's file name, may be empty); the server accepts it with
     * {"code":200}. Then, on the UI thread, a toast tells the result when showResult is set, and
     * an accepted share finishes the activity when finish is set.
     */
    static void post(final Activity activity, String key, String text, String imagePath, final boolean showResult, final boolean finish) {
        ShareAccount account = ShareAccountStore.getAccount(activity, key);
        DataQuery query = new DataQuery(activity, "share") {};
        query.addParameter("channel", key);
        query.addParameter("account", account == null ? "" : account.getName());
        query.addParameter("text", text);
        query.addParameter("image", TextUtils.isEmpty(imagePath) ? "" : new java.io.File(imagePath).getName());
        query.query();
        ModelResponse response = query.getResponse();
        final boolean sent = response != null && response.getCode() == 200;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showResult) {
                    Toast.makeText(activity, sent ? R.string.share_sent : R.string.share_failed, Toast.LENGTH_SHORT).show();
                }
                if (sent && finish) {
                    activity.finish();
                }
            }
        });
    }
}
