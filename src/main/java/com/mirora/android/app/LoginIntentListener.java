/*
 * Handles clicks on the dialog that showErrorDialogOptional builds when login is forced: every
 * click starts UserLoginRegistActivity for a result.
 */
package com.mirora.android.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.mirora.ui.BaseActivity;
import com.mirora.ui.user.UserBaseActivity;
import com.mirora.ui.user.UserLoginRegistActivity;

final class LoginIntentListener implements DialogInterface.OnClickListener {

    final Activity activity;

    final int requestCode;

    LoginIntentListener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Unlike LoginDialogListener, it ignores which button was pressed. It marks the launch as
        // coming from a dialog, and the login and error extras are fixed values rather than caller
        // supplied.
        Intent intent = new Intent(activity, UserLoginRegistActivity.class);
        intent.putExtra(BaseActivity.EXTRA_FROM_DIALOG, true);
        intent.putExtra(UserBaseActivity.EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(UserBaseActivity.EXTRA_LOGIN_ID, 2131099714);
        intent.putExtra(UserBaseActivity.EXTRA_ERROR_ID, 2131099683);
        activity.startActivityForResult(intent, 2131099716);
    }
}
