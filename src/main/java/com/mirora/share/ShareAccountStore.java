package com.mirora.share;

import android.content.Context;
import android.text.TextUtils;

import com.mirora.AppConfig;

/**
 * The signed-in account of each share channel, kept in the settings under the channel key
 * ("com_mirora_share_impl_SinaWeiboShare", "com_mirora_share_impl_TencentOpenShare").
 */
public final class ShareAccountStore {

    private ShareAccountStore() {
    }

    /** The account signed in for the key, or null. */
    public static ShareAccount getAccount(Context context, String key) {
        String name = AppConfig.getPref(context, key, null);
        return TextUtils.isEmpty(name) ? null : new ShareAccount(name);
    }

    /** Stores the account for the key; null signs the channel out. */
    public static void setAccount(Context context, String key, ShareAccount account) {
        AppConfig.setPref(context, key, account == null ? "" : account.getName());
    }
}
