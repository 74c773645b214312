package com.garneto.axonlib.jni;

import android.app.Activity;

import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.base.AxonBaseActivity;

/**
 * Runs the engine's system calls against the game's activity.
 */
public class AxonSystemHelper {
    public static Activity mActivity;

    public static void init() {
        mActivity = AxonBaseActivity.gActivity;
    }

    public static void onPause() {
        LogUtils.d("AxonSystemHelper onPause");
    }
}
