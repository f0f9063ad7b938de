package com.mirora.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirora.R;
import com.mirora.stats.StatManager;
import com.mirora.android.app.ShareListener;
import com.mirora.ui.BaseActivity;
import com.mirora.util.DialogUtil;

import java.io.File;

public class WeiboSendActivity extends BaseActivity implements View.OnClickListener, ShareListener {
    
    String imagePath = "";
    String shareContent = "";
    
    TextView countText;
    private TextView statusText;
    private Button accountButton;
    private Button sendButton;
    private ImageView imagePreview;
    private LinearLayout imageContainer;
    
    EditText contentInput;
    
    private boolean updateShareState(boolean requestAuth) {
        boolean signedIn = true;
        ShareAccount account = ShareAccountStore.getAccount(this, "com_mirora_share_impl_SinaWeiboShare");
        if (account == null) {
            signedIn = false;
            accountButton.setText(R.string.sent);
            statusText.setText(null);
            
            if (requestAuth) {
                requestSinaWeiboAuth(this);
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
        imagePreview = (ImageView)findViewById(R.id.image);
        countText = (TextView)findViewById(R.id.count);
        contentInput = (EditText)findViewById(R.id.send_input);
        imageContainer = (LinearLayout)findViewById(R.id.container);
        
    }

    @Override
    public final void onShareEvent(String caller) {
        if ("com_mirora_share_impl_SinaWeiboShare".equals(caller)) {
            updateShareState(false);
        }
    }

    @Override
    protected final void bindListeners() {
        super.bindListeners();
        
        accountButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        imagePreview.setOnClickListener(this);
        imageContainer.setOnClickListener(this);
        contentInput.addTextChangedListener(new WeiboTextWatcher(this));
    }
    
    public final void clearImage() {
        imagePreview.setVisibility(View.GONE);
        imagePath = "";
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
                new WeiboLogoutThread(this).start();
                Toast.makeText(WeiboSendActivity.this, R.string.please_get_auth, Toast.LENGTH_LONG).show();
                finish();
            }
            break;
        case R.id.cancel_btn:
            statManager.log(logPrefix + "ZB");
            boolean authed = updateShareState(true);
            if (authed) {
                shareContent = contentInput.getText().toString();
                if (TextUtils.isEmpty(shareContent) || shareContent.length() > 140) {
                    Toast.makeText(this, getString(R.string.format_content_not_empty_and_length_less_140, 140), Toast.LENGTH_SHORT).show();
                } else {
                    hideKeyboard();
                    StatManager.getInstance(this).log("ZB", getString(R.string.weibo_channel));
                    new WeiboSendThread(this).start();
                }
            }
            break;
        case R.id.image:
            if (new File(imagePath).exists()) {
                statManager.log(logPrefix + "BB");
                hideKeyboard();
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                WeiboSendDialog weiboSendDialog = new WeiboSendDialog(this, bitmap);
                weiboSendDialog.show();
            }
            break;
        case R.id.container:
            statManager.log(logPrefix + "BA");
            if (contentInput.getEditableText().length() > 0) {
                DialogUtil.showNormalDialog(this, getString(R.string.prompt), getString(R.string.weibo_container_tip), null,
                        getString(R.string.confirm), getString(R.string.cancel), new WeiboConfirmListener(this));
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //初始化Activity参数
        super.onCreate(savedInstanceState);
        
        pageTag = logPrefix = "FC";
        statManager = StatManager.getInstance(this);

        //退出全屏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.sinaweibo_share);
        initViews();
        bindListeners();
        
        configureTitleBar(true, true);
        
        Intent intent = getIntent();
        //获取intent传过来的值
        String imageUri = intent.getStringExtra("com.mirora.share.EXTRA_SHARE_PIC_URI");
        if (!TextUtils.isEmpty(imageUri)) {
            Uri uri = Uri.parse(imageUri);
            imagePath = uri.getPath();
        }
        if (TextUtils.isEmpty(imagePath) == false && new File(imagePath).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            int width = DialogUtil.dip2px(this, 32.0F);
            int height = DialogUtil.dip2px(this, 32.0F);
            
            Bitmap bitmap2 = null;

            if (bitmap == null) {
                bitmap2 = null;
            } else {

                // 首先按照细边来等比缩放
                Matrix matrix = null;
                {
                    float scale;
                    if (bitmap.getWidth() < bitmap.getHeight()) {
                        // 按照细边缩放
                        scale = (float) width / bitmap.getWidth();
                    } else {
                        // 按照细边缩放
                        scale = (float) height / bitmap.getHeight();
                    }
                    matrix = new Matrix();
                    matrix.setScale(scale, scale);
                }

                
                // 把bitmap转换成需要的大小  
                int widthOrg = bitmap.getWidth();  
                int heightOrg = bitmap.getHeight();  
                float widthNew = width;  
                float heightNew = height;  
                if ((float) widthOrg / heightOrg > widthNew / heightNew) {  // 比较裁减区域的比例
                    float scaleHeight = heightNew / heightOrg;
                    if(scaleHeight < 0.9f || scaleHeight > 1f) {
                        matrix = new Matrix();  
                        matrix.setScale(scaleHeight, scaleHeight);  
                    } else { // 裁剪后的区域范围已经足够小，所以不需要缩放 
                        matrix = null;  
                    }  
                } else { 
                    float scaleWidth = widthNew / widthOrg;  
                    if(scaleWidth < 0.9f || scaleWidth > 1f) {
                        matrix = new Matrix();  
                        matrix.setScale(scaleWidth, scaleWidth);  
                    } else {
                        matrix = null;  
                    }  
                }  
                
                Bitmap bitmapScaled;
                if(matrix != null) {
                    bitmapScaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } else {
                    bitmapScaled = bitmap;
                }
                
                if(bitmapScaled != bitmap) {
                    bitmap.recycle();
                    bitmap = bitmapScaled;
                    bitmapScaled = null;
                }
                
                int startX = Math.max(0, bitmap.getWidth() - width);  
                int startY = Math.max(0, bitmap.getHeight() - height);  
                bitmap2 = Bitmap.createBitmap(bitmap, 
                        startX / 2,
                        startY / 2,  
                        width,  
                        height);  
                
                if(bitmap2 != bitmap) {
                    bitmap.recycle();
                }
            }
            
            imagePreview.setImageBitmap(bitmap2);
            imagePreview.setVisibility(View.VISIBLE);
        } else {
            imagePreview.setVisibility(View.GONE);
        }
        shareContent = intent.getStringExtra("com.mirora.share.EXTRA_SHARE_CONTENT");
        contentInput.setText(shareContent);
        contentInput.requestFocus();

        // 更新微博授权状态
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
