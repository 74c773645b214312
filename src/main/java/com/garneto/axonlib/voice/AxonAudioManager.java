package com.garneto.axonlib.voice;

/**
 * The engine's voice audio, one instance while voice is in use.
 */
public class AxonAudioManager {
    private static AxonAudioManager mSingletonInstance;

    public static boolean isInstanced() {
        return mSingletonInstance != null;
    }

    public static AxonAudioManager getInstance() {
        if (mSingletonInstance == null) {
            mSingletonInstance = new AxonAudioManager();
        }
        return mSingletonInstance;
    }

    /**
     * Ends voice use; the next getInstance starts afresh.
     */
    public void release() {
        mSingletonInstance = null;
    }
}
