package com.garneto.axonlib.jni;

import android.app.Activity;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.voice.AxonAudioManager;

/**
 * Runs the engine's voice calls against the game's activity.
 */
public class AxonVoiceHelper {
    public static Activity mActivity;

    public static void init() {
        mActivity = AxonBaseActivity.gActivity;
    }

    /**
     * Voice stops when the game leaves the screen: the audio manager is released.
     */
    public static void onPause() {
        if (AxonAudioManager.isInstanced()) {
            AxonAudioManager.getInstance().release();
        }
    }
}
