package com.garvitia.android;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.CfgIsdk;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.model.Account;

import gameserver.GameServer;
import support.Host;

/** A stored login reached as the game reaches it, and the server's view of what the SDK sent. */
public final class StoredLogin {
    private StoredLogin() {
    }

    /** A new Garvitia account (with an e-mail) kept as the last login, as the login screen does. */
    public static Account register(Activity aActivity, String aPrefix) {
        String username = aPrefix + System.nanoTime();
        Account[] account = {null};
        String[] heard = {null};
        AccountManager.getInstance().doRegisterGarvitia(aActivity, username, "secret1", username + "@mail.test",
                (code, message, registered, response) -> {
                    account[0] = registered;
                    heard[0] = response;
                    CfgIsdk.AuthLogin(code, registered, aActivity);
                });
        Host.await("registration of " + username, () -> heard[0] != null);
        assertNotNull(heard[0], account[0]);
        return account[0];
    }

    /** The newest request the server received on this path, or null. */
    public static GameServer.Received lastRequest(String aPath) {
        GameServer.Received found = null;
        for (GameServer.Received received : GameServer.requests()) {
            if (received.path.equals(aPath)) {
                found = received;
            }
        }
        return found;
    }
}
