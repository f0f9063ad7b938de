package com.mirora;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's entry: opens Sphinx, handing on this intent's extras (extra_pull_message), and
 * finishes.
 */
public class LauncherActivity extends Activity {

    /** Local class name of the activity in front, written by TKActivity.onResume. */
    public static String currentActivityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, Sphinx.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
