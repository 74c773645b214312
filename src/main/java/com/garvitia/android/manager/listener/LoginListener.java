package com.garvitia.android.manager.listener;

import com.garvitia.android.model.Account;

/**
 * aErrorCode 1 carries the account; -1 carries the message to show and the raw response.
 */
public interface LoginListener {
    void onLoginComplete(int aErrorCode, String aMessage, Account aAccount, String aResponse);
}
