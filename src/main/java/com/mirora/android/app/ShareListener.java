package com.mirora.android.app;

/**
 * Told on the UI thread when a share or share sign-in completes, with the key of its channel
 * ("com_mirora_share_impl_SinaWeiboShare" or "com_mirora_share_impl_TencentOpenShare").
 */
public interface ShareListener {

    void onShareEvent(String target);
}
