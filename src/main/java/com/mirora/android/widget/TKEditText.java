package com.mirora.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The title bar's search box: a view wrapping one EditText. A touch listener set on the box
 * watches the text field itself and, returning false, leaves the touch to the field as well.
 */
public class TKEditText extends LinearLayout {

    /** Stats tag prefix of the panel using the box. */
    public String actionTag;

    private final EditText input;

    public TKEditText(Context context) {
        this(context, null);
    }

    public TKEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        input.setSingleLine(true);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getInput() {
        return input;
    }

    public void setSearchText(CharSequence text) {
        input.setText(text);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        input.setOnTouchListener(listener);
    }
}
