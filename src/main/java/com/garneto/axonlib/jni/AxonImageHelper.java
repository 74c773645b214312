package com.garneto.axonlib.jni;

import android.app.Activity;

import com.garneto.axonlib.base.AxonBaseActivity;

/**
 * Runs the engine's image calls (pictures picked or saved for the game) against the game's activity.
 */
public class AxonImageHelper {
    public static Activity mActivity;

    public static void init() {
        mActivity = AxonBaseActivity.gActivity;
    }
}
