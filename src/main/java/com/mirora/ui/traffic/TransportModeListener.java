/*
 * Turns the checked radio button into a transport mode number and logs which button was chosen. It
 * saves the number as a string under the preference key that
 * TrafficQueryFragment.restoreSelectedMode reads back.
 */
package com.mirora.ui.traffic;

import android.widget.RadioGroup;

import com.mirora.AppConfig;
import com.mirora.R;

final class TransportModeListener implements RadioGroup.OnCheckedChangeListener {
    final TrafficQueryFragment fragment;

    TransportModeListener(TrafficQueryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // The mapping matches getSelectedMode: simple is 2, normal is 1 and deal is 3. An unknown
        // id saves 2 without logging.
        int mode = 2;

        switch (checkedId) {
            case R.id.rb_simple_mode:
                fragment.statManager.logAction(fragment.pageTag + "AA");
                break;
            case R.id.rb_normal_mode:
                fragment.statManager.logAction(fragment.pageTag + "AC");
                mode = 1;
                break;
            case R.id.rb_deal_mode:
                fragment.statManager.logAction(fragment.pageTag + "AB");
                mode = 3;
                break;
            default:
                mode = 2;
                break;
        }
        AppConfig.setPref(fragment.activity, "prefs_checked_radiobutton", String.valueOf(mode));
    }
}
