/*
 * Handles clicks on the two-button dialog that TKActivity.showErrorDialogOptional builds when
 * login is not forced. The positive button starts UserLoginRegistActivity for a result, with the
 * caller's request code and its two message codes as extras. Any other button is forwarded to the
 * optional caller listener.
 */
package com.mirora.android.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.mirora.ui.user.UserBaseActivity;
import com.mirora.ui.user.UserLoginRegistActivity;

final class LoginDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final int requestCode;
    final int loginMsgCode;
    final int errorMsgCode;
    final DialogInterface.OnClickListener listener;

    LoginDialogListener(Activity activity, int requestCode, int loginMsgCode, int errorMsgCode, DialogInterface.OnClickListener listener) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.loginMsgCode = loginMsgCode;
        this.errorMsgCode = errorMsgCode;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The positive button opens login. Any other button goes to the caller's listener if one
        // is set.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(activity, UserLoginRegistActivity.class);
            intent.putExtra(UserBaseActivity.EXTRA_REQUEST_CODE, requestCode);
            intent.putExtra(UserBaseActivity.EXTRA_LOGIN_ID, loginMsgCode);
            intent.putExtra(UserBaseActivity.EXTRA_ERROR_ID, errorMsgCode);
            // The activity result comes back under this fixed request code. The caller's own
            // requestCode is only available from the EXTRA_REQUEST_CODE extra.
            activity.startActivityForResult(intent, 2131099716);

        } else if (listener != null) {
            listener.onClick(dialog, which);
        }
    }
}
