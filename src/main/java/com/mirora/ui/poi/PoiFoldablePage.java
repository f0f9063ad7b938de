package com.mirora.ui.poi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirora.R;
import com.mirora.Sphinx;
import com.mirora.model.MapItem;
import com.mirora.ui.BasePanel;
import com.mirora.util.DialogUtil;

/**
 * Detail page of one POI: its name, and in a foldable part its address and a link to its place
 * (a geo: link, opened by whatever app handles it). The fold control runs a short folding
 * animation over the page; the save control asks before saving the POI as a favourite; the
 * comments control opens the POI's comment list.
 */
public class PoiFoldablePage extends BasePanel implements View.OnClickListener {

    /** Shown only while the fold animation runs. */
    View animationView;
    /** Tells that the POI was saved; shown after the save confirmation. */
    Dialog dialog;

    private MapItem poi;
    private boolean folded;
    private TextView nameText;
    private LinearLayout body;
    private TextView addressText;
    private TextView linkText;
    private Button foldButton;
    private Button saveButton;
    private Button commentButton;

    public PoiFoldablePage(Sphinx sphinx) {
        super(sphinx);
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        nameText = addText(page);
        nameText.setTextSize(20f);
        animationView = new View(activity);
        animationView.setBackgroundColor(0x80808080);
        animationView.setVisibility(View.GONE);
        page.addView(animationView, LinearLayout.LayoutParams.MATCH_PARENT, 40);
        body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        page.addView(body);
        addressText = addText(body);
        linkText = addText(body);
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        LinearLayout buttons = new LinearLayout(activity);
        page.addView(buttons);
        foldButton = addButton(buttons, R.string.poi_fold);
        saveButton = addButton(buttons, R.string.poi_save);
        commentButton = addButton(buttons, R.string.poi_comments);
        contentView = page;
        return contentView;
    }

    private TextView addText(LinearLayout parent) {
        TextView text = new TextView(activity);
        parent.addView(text);
        return text;
    }

    private Button addButton(LinearLayout parent, int textId) {
        Button button = new Button(activity);
        button.setText(textId);
        button.setOnClickListener(this);
        parent.addView(button);
        return button;
    }

    /** Shows poi, unfolded. */
    public void setPoi(MapItem poi) {
        this.poi = poi;
        folded = false;
        updateContent();
        updateState();
    }

    /** Fills the texts; the address and link show only while unfolded. */
    void updateContent() {
        nameText.setText(poi.getName());
        addressText.setText(poi.getAddress());
        SpannableString linkSpan = null;
        if (poi.getPosition() != null) {
            String link = "geo:" + poi.getPosition().getLat() + "," + poi.getPosition().getLon();
            linkSpan = new SpannableString(link);
            linkSpan.setSpan(new PoiLinkSpan(this, link), 0, link.length(), 0);
        }
        linkText.setText(linkSpan);
        body.setVisibility(folded ? View.GONE : View.VISIBLE);
    }

    /** The fold control offers the other state. */
    void updateState() {
        foldButton.setText(folded ? R.string.poi_unfold : R.string.poi_fold);
    }

    @Override
    public void onClick(View view) {
        if (view == foldButton) {
            folded = !folded;
            Animation animation = new ScaleAnimation(1f, 1f, folded ? 1f : 0f, folded ? 0f : 1f);
            animation.setDuration(200);
            animation.setAnimationListener(new PoiAnimationEndListener(this));
            animationView.setVisibility(View.VISIBLE);
            animationView.startAnimation(animation);
        } else if (view == saveButton) {
            dialog = DialogUtil.createDialog(activity, getString(R.string.poi_saved, poi.getName()));
            DialogUtil.showConfirmDialog(activity, getString(R.string.poi_save),
                    getString(R.string.poi_save_confirm, poi.getName()), new PoiConfirmClickListener(this, poi));
        } else if (view == commentButton) {
            CommentListActivity.setPoi(poi);
            activity.startActivity(new Intent(activity, CommentListActivity.class));
        }
    }
}
