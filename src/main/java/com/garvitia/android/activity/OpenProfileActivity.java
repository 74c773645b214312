/*
 * Opens the profile controller through the shared screen base class.
 */
package com.garvitia.android.activity;

import android.os.Bundle;

import com.garvitia.android.controller.ProfileViewController;

/**
 * Shows and edits the logged-in user's profile and password.
 */
public class OpenProfileActivity extends SdkScreenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen(new ProfileViewController(this) {
            @Override
            public void onPop() {
                // Finishing after the pop makes leaving the profile screen close the activity, as
                // showScreen requires.
                super.onPop();
                finish();
            }
        });
    }
}
