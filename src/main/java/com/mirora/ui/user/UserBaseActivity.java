package com.mirora.ui.user;

import com.mirora.ui.BaseActivity;

/**
 * Base of the user screens; holds the keys of the int extras the sign-in screen is opened with.
 */
public class UserBaseActivity extends BaseActivity {

    /** The request code of the screen that asked for the sign-in. */
    public static final String EXTRA_REQUEST_CODE = "com.mirora.user.EXTRA_REQUEST_CODE";
    /** Id handed back after a sign-in. */
    public static final String EXTRA_LOGIN_ID = "com.mirora.user.EXTRA_LOGIN_ID";
    /** Id handed back after a failed sign-in. */
    public static final String EXTRA_ERROR_ID = "com.mirora.user.EXTRA_ERROR_ID";
}
