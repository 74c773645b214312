package com.garvitia.android.manager.listener;

/**
 * aErrorCode 1 on success, -1 with the message to show otherwise.
 */
public interface RequestListener {
    void onRequestComplete(int aErrorCode, String aMessage);
}
