/*
 * Opens the event page in a web screen that closes the activity once it is popped.
 */
package com.garvitia.android.activity;

import android.os.Bundle;

import com.garvitia.android.manager.net.RequestFactory;

/**
 * The game's event page.
 */
public class OpenEventActivity extends SdkScreenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(RequestFactory.getEventUrl(this));
    }
}
