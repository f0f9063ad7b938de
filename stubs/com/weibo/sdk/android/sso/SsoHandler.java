// Stand-in for the Weibo SDK's single-sign-on handler (the SDK is not available here). The
// stand-in sign-in grants its account without an SSO screen, so no activity result carries one.
package com.weibo.sdk.android.sso;

import android.content.Intent;

public class SsoHandler {

    /** Would read the SSO screen's result; the stand-in sign-in opens none, so there is nothing to read. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
