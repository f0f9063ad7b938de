package com.mirora.android.view.helper;

import android.view.View;
import android.view.ViewGroup;

import com.mirora.android.app.TKActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the view trees an activity bound, so they can be disabled and enabled together; views
 * hidden through it are shown again by reset().
 */
public class ViewHelper {

    private final List<View> bound = new ArrayList<View>();
    private final List<View> hidden = new ArrayList<View>();

    public ViewHelper(TKActivity activity) {
    }

    public void bind(View parent) {
        if (parent != null && !bound.contains(parent)) {
            bound.add(parent);
        }
    }

    public void unbind(View parent) {
        bound.remove(parent);
    }

    public void setEnabled(boolean enabled) {
        for (View view : bound) {
            setEnabled(view, enabled);
        }
    }

    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /** Enables every bound tree and shows the views hidden through hide(). */
    public void reset() {
        setEnabled(true);
        for (View view : hidden) {
            view.setVisibility(View.VISIBLE);
        }
        hidden.clear();
    }

    public void release() {
        bound.clear();
        hidden.clear();
    }

    public void hide(View view) {
        view.setVisibility(View.GONE);
        if (!hidden.contains(view)) {
            hidden.add(view);
        }
    }
}
