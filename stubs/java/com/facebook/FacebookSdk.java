// Stand-in for the Facebook SDK's FacebookSdk: holds the debug switch; with it on, the stand-in's
// sign-in logs what it answers.
package com.facebook;

public final class FacebookSdk {
    private static boolean sIsDebugEnabled;

    private FacebookSdk() {
    }

    public static void setIsDebugEnabled(boolean aEnabled) {
        sIsDebugEnabled = aEnabled;
    }

    public static boolean isDebugEnabled() {
        return sIsDebugEnabled;
    }
}
