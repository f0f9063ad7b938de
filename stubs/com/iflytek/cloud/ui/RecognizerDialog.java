// Stand-in for the iflytek speech SDK's recognizer dialog (the SDK and a microphone are not
// available here). As a device stand-in it returns the text it is given: a text field and an OK
// button that passes the typed text to the listener.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class RecognizerDialog extends Dialog implements View.OnClickListener {

    private final EditText input;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context) {
        super(context);
        input = new EditText(context);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(this);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(input);
        layout.addView(ok);
        setContentView(layout);
    }

    /** The stand-in has no recognition engine to configure. */
    public void setParameter(String key, String value) {
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onResult(input.getText().toString());
        }
        dismiss();
    }
}
