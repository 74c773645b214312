package com.garvitia.android.activity;

import android.os.Bundle;

import com.garvitia.android.R;
import com.garvitia.android.controller.ActionManager;

/**
 * The floating button's menu as an activity, opened when the floating service cannot show its
 * windows. Choosing an action opens its screen and closes this one.
 */
public class FloatingActionForcedActivity extends SdkScreenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenContent(R.layout.floating_action);
        ActionManager.bindActions(findViewById(R.id.view_action), this, new Runnable() {
            public void run() {
                finish();
            }
        });
    }
}
