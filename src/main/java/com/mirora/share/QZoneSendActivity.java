package com.mirora.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirora.R;
import com.mirora.stats.StatManager;
import com.mirora.android.app.ShareListener;
import com.mirora.ui.BaseActivity;

public class QZoneSendActivity extends BaseActivity implements View.OnClickListener, ShareListener {
    
    private String shareContent = "";
    
    private TextView statusText;
    private Button accountButton;
    private Button sendButton;
    
    private EditText contentInput;
    
    private boolean updateShareState(boolean requestAuth) {
        boolean signedIn = true;
        ShareAccount account = ShareAccountStore.getAccount(this, "com_mirora_share_impl_TencentOpenShare");
        if (account == null) {
            signedIn = false;
            accountButton.setText(R.string.sent);
            statusText.setText(null);
            
            if (requestAuth) {
                requestTencentAuth(this);
            }
        } else {
            accountButton.setText(R.string.click_send);
            statusText.setText(Html.fromHtml(account.getDisplayText()));
        }
        return signedIn;
    }
    
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);
    }
    
    @Override
    protected final void initViews() {
        super.initViews();
        
        statusText = (TextView) findViewById(R.id.status_text);
        accountButton = (Button) findViewById(R.id.sent_btn);
        sendButton = (Button)findViewById(R.id.cancel_btn);
        contentInput = (EditText)findViewById(R.id.send_input);
        
    }

    @Override
    public final void onShareEvent(String caller) {
        if ("com_mirora_share_impl_TencentOpenShare".equals(caller)) {
            updateShareState(false);
        }
    }

    @Override
    protected final void bindListeners() {
        super.bindListeners();
        
        accountButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.sent_btn:
            boolean signedOut = !updateShareState(false);
            statManager.log(logPrefix + "ZA", String.valueOf(signedOut));
            hideKeyboard();
            if (signedOut) {
                finish();
            } else {
                TKTencentOpenAPI.logout(this);
                Toast.makeText(QZoneSendActivity.this, R.string.please_get_auth, Toast.LENGTH_LONG).show();
                finish();
            }
            break;
        case R.id.cancel_btn:
            statManager.log(logPrefix + "ZB");
            boolean authed = updateShareState(true);
            if (authed) {
                shareContent = contentInput.getText().toString();
                hideKeyboard();
                if (TextUtils.isEmpty(shareContent)) {
                    Toast.makeText(this, getString(R.string.content_not_empty), Toast.LENGTH_SHORT).show();
                } else {
                    TKTencentOpenAPI.share(this, shareContent, true, true);
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //初始化Activity参数
        super.onCreate(savedInstanceState);
        
        pageTag = logPrefix = "FE";
        statManager = StatManager.getInstance(this);

        //退出全屏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.qzone_share);
        initViews();
        bindListeners();
        
        initTitleBar();
        
        Intent intent = getIntent();
        //获取intent传过来的值
        shareContent = intent.getStringExtra("com.mirora.share.EXTRA_SHARE_CONTENT");
        contentInput.setText(shareContent);
        contentInput.requestFocus();

        // 更新授权状态
        updateShareState(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
