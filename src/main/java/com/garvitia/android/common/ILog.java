/*
 * Thin wrappers over android.util.Log in which a null message is logged as the text "null".
 */
package com.garvitia.android.common;

import android.util.Log;

public class ILog {
    public static void d(String aTag, String aMessage) {
        Log.d(aTag, String.valueOf(aMessage));
    }

    public static void e(String aTag, String aMessage) {
        Log.e(aTag, String.valueOf(aMessage));
    }
}
