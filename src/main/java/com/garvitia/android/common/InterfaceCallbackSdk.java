package com.garvitia.android.common;

/**
 * Receives every SDK result as JSON; the game's channel adapter registers one through
 * Garvitia.InterfaceCallbackSdkClass.
 */
public interface InterfaceCallbackSdk {
    void onCallbackSdk(String jsonParams);
}
