package com.mirora.model.menu;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.mirora.android.app.TKActivity;

/**
 * The menu key's menu: the activity's own options menu, shown as a popup over its window. One
 * menu is open at a time.
 */
public final class MenuHelper {

    private static PopupMenu menu;
    private static TKActivity owner;

    private MenuHelper() {
    }

    public static void showMenu(LayoutInflater inflater, final TKActivity activity) {
        if (menu != null) {
            menu.dismiss();
        }
        menu = new PopupMenu(activity, activity.getWindow().getDecorView());
        owner = activity;
        activity.onCreateOptionsMenu(menu.getMenu());
        activity.onPrepareOptionsMenu(menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return activity.onOptionsItemSelected(item);
            }
        });
        if (menu.getMenu().hasVisibleItems()) {
            menu.show();
        }
    }

    /**
     * Called on every resume: an open menu of this activity gets its items prepared again; one
     * left open by another activity is closed.
     */
    public static void refresh(TKActivity activity) {
        if (menu == null) {
            return;
        }
        if (owner == activity) {
            activity.onPrepareOptionsMenu(menu.getMenu());
        } else {
            menu.dismiss();
            menu = null;
            owner = null;
        }
    }
}
