package com.garvitia.android.activity;

import android.os.Bundle;

import com.garvitia.android.controller.ChooseBindAccountViewController;

/**
 * Binds the logged-in user to a Garvitia account, Facebook or Google.
 */
public class BindAccountActivity extends SdkScreenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen(new ChooseBindAccountViewController(this) {
            @Override
            public void onPop() {
                super.onPop();
                finish();
            }
        });
    }
}
