package com.mirora.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirora.R;
import com.mirora.Sphinx;
import com.mirora.android.widget.TKEditText;

/**
 * The shared title bar of Sphinx (the map status bar panel). Its content view is a RelativeLayout
 * with four children: left button, search box, title button, right button. Panels restyle it in
 * refreshPage; one may add a fifth child, which the next refreshPage removes.
 */
public class TitlePanel extends BasePanel {

    /** Text color of the title button as laid out; refreshPage restores it. */
    public int defaultTextColor;

    public TitlePanel(Sphinx sphinx) {
        super(sphinx);
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.title_panel, container, false);
        leftButton = (Button) contentView.findViewById(R.id.left_btn);
        searchBox = (TKEditText) contentView.findViewById(R.id.title_search_box);
        titleButton = (Button) contentView.findViewById(R.id.title_btn);
        rightButton = (Button) contentView.findViewById(R.id.right_btn);
        titleView = titleButton;
        defaultTextColor = titleButton.getCurrentTextColor();
        return contentView;
    }
}
