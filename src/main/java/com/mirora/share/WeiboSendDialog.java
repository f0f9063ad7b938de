/*
 * Shows a bitmap preview in a title-less dialog whose two buttons get a WeiboCancelListener and a
 * WeiboSendListener, both given this dialog. Every show and every dismiss also records a stats
 * action through StatManager.
 */
package com.mirora.share;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.mirora.R;
import com.mirora.stats.StatManager;

public final class WeiboSendDialog extends Dialog {

    ImageView mImageView;
    Button mCloseButton;
    Button mSendButton;
    StatManager statManager;
    WeiboSendActivity activity;
    /**
     * Prefix for this dialog's stats actions: show logs it alone, and dismiss logs it with "ZE"
     * appended.
     */
    String logKey = "FD";
    
    public WeiboSendDialog(WeiboSendActivity activity, Bitmap bitmap) {
        super(activity, R.style.dialog);
        this.activity = activity;
        statManager = StatManager.getInstance(activity);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_send_weibo);
        mImageView = (ImageView) findViewById(R.id.weibo_preview_image);
        mCloseButton = (Button) findViewById(R.id.send_btn);
        mSendButton = (Button) findViewById(R.id.cancel_btn);

        mCloseButton.setOnClickListener(new WeiboCancelListener(this));
        mSendButton.setOnClickListener(new WeiboSendListener(this));
        
        mImageView.setImageBitmap(bitmap);
        
        // The animation style is written into the window's attribute object directly, and no
        // setAttributes call follows.
        WindowManager.LayoutParams lq = getWindow().getAttributes();
        lq.windowAnimations = R.style.dialog_center_anim;
    }
    
    @Override
    public final void dismiss() {
        // The action is logged before the dialog is torn down, so it is recorded on every dismiss
        // call.
        statManager.addAction(logKey + "ZE");
        super.dismiss();
    }
    
    @Override
    public final void show() {
        statManager.addAction(logKey);
        super.show();
    }
}
