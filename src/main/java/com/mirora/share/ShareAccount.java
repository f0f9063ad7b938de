package com.mirora.share;

import android.content.Context;
import android.text.TextUtils;

import com.mirora.R;

/**
 * A signed-in share account (stand-in: only its name).
 */
public class ShareAccount {

    private final String name;

    public ShareAccount(String name) {
        this.name = name;
    }

    /**
     * The stand-in sign-in: grants the stand-in account for the channel key and stores it.
     */
    static ShareAccount grant(Context context, String key) {
        ShareAccount account = new ShareAccount(context.getString(R.string.share_account));
        ShareAccountStore.setAccount(context, key, account);
        return account;
    }

    public String getName() {
        return name;
    }

    /** The account as HTML, for Html.fromHtml. */
    public String getDisplayText() {
        return "<b>" + TextUtils.htmlEncode(name) + "</b>";
    }
}
