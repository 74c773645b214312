/*
 * Routes the engine's error and debug messages to ILog, each under the one fixed tag.
 */
package com.garneto.axonlib;

import com.garvitia.android.common.ILog;

/**
 * The engine's log, under one tag.
 */
public class LogUtils {
    private static final String TAG = "Axon";

    public static void e(String aMessage) {
        ILog.e(TAG, aMessage);
    }

    public static void d(String aMessage) {
        ILog.d(TAG, aMessage);
    }
}
