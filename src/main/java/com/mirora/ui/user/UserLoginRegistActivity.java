package com.mirora.ui.user;

import android.os.Bundle;
import android.view.View;

import com.mirora.R;

/**
 * Sign-in screen (stand-in: there is no account service). Its sign-in button returns RESULT_OK;
 * back returns RESULT_CANCELED.
 */
public class UserLoginRegistActivity extends UserBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);
        initViews();
        bindListeners();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        findViewById(R.id.sign_in_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setResult(RESULT_OK);
        finish();
    }
}
