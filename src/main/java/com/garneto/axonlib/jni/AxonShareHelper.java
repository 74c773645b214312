package com.garneto.axonlib.jni;

import android.app.Activity;

import com.garneto.axonlib.base.AxonBaseActivity;

/**
 * Runs the engine's share calls (the game's content sent to other apps) against the game's activity.
 */
public class AxonShareHelper {
    public static Activity mActivity;

    public static void init() {
        mActivity = AxonBaseActivity.gActivity;
    }
}
