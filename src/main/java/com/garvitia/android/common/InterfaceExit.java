package com.garvitia.android.common;

/**
 * A screen that can be closed from outside, such as TopupActivity through CfgIsdk.InterfaceExit_Topup.
 */
public interface InterfaceExit {
    void onExitActivity();
}
