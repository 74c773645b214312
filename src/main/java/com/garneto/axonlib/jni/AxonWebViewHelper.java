package com.garneto.axonlib.jni;

import android.app.Activity;

import com.garneto.axonlib.base.AxonBaseActivity;

/**
 * Runs the engine's web view calls (pages shown over the game) against the game's activity.
 */
public class AxonWebViewHelper {
    public static Activity mActivity;

    public static void init() {
        mActivity = AxonBaseActivity.gActivity;
    }
}
