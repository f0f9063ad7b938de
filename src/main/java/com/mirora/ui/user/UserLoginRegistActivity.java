package com.mirora.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mirora.R;

/**
 * Sign-in screen (stand-in: there is no account service). Its sign-in button returns RESULT_OK
 * with the extras it was opened with; back returns RESULT_CANCELED.
 */
public class UserLoginRegistActivity extends UserBaseActivity implements View.OnClickListener {

    private int requestCode;
    private int loginId;
    private int errorId;
    private boolean fromDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        requestCode = intent.getIntExtra(EXTRA_KEY_ONE, 0);
        loginId = intent.getIntExtra(EXTRA_KEY_TWO, 0);
        errorId = intent.getIntExtra(EXTRA_KEY_THREE, 0);
        fromDialog = intent.getBooleanExtra(EXTRA_FROM_DIALOG, false);
        setContentView(R.layout.g2a_user_login);
        initViews();
        bindListeners();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        findViewById(R.id.g2a_sign_in_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra(EXTRA_KEY_ONE, requestCode);
        data.putExtra(EXTRA_KEY_TWO, loginId);
        data.putExtra(EXTRA_KEY_THREE, errorId);
        data.putExtra(EXTRA_FROM_DIALOG, fromDialog);
        setResult(RESULT_OK, data);
        finish();
    }
}
