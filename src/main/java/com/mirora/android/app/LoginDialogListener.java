package com.mirora.android.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.mirora.ui.user.UserBaseActivity;
import com.mirora.ui.user.UserLoginRegistActivity;

/**
 * extraOne, extraTwo and extraThree come from requestCode, loginMsgCode and errorMsgCode in
 * showErrorDialogOptional.
 */
final class LoginDialogListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final int extraOne;
    final int extraTwo;
    final int extraThree;
    final DialogInterface.OnClickListener listener;

    LoginDialogListener(Activity activity, int extraOne, int extraTwo, int extraThree, DialogInterface.OnClickListener listener) {
        this.activity = activity;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.extraThree = extraThree;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialogLocalVar, int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE, which opens login. Any other button goes to the
        // caller's listener if one is set.
        if (which == -1) {
            Intent intent = new Intent(activity, UserLoginRegistActivity.class);
            intent.putExtra(UserBaseActivity.EXTRA_KEY_ONE, extraOne);
            intent.putExtra(UserBaseActivity.EXTRA_KEY_TWO, extraTwo);
            intent.putExtra(UserBaseActivity.EXTRA_KEY_THREE, extraThree);
            activity.startActivityForResult(intent, 2131099716);

        } else if (listener != null) {
            listener.onClick(dialogLocalVar, which);
        }
    }
}
