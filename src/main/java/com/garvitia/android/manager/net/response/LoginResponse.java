package com.garvitia.android.manager.net.response;

import com.garvitia.android.model.Account;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The server's answer: "s" is 1 for success and 0 for a refusal; "d" holds the account, or
 * {"m":"..."} with the message.
 */
public class LoginResponse {
    private int s;
    private JsonObject d;

    public int getStatus() {
        return s;
    }

    public ErrorDataResponse getErrorDataResponse() {
        if (d == null || !d.has("m")) {
            return null;
        }
        return new Gson().fromJson(d, ErrorDataResponse.class);
    }

    public Account toAccount() {
        if (d == null) {
            return null;
        }
        return new Gson().fromJson(d, Account.class);
    }
}
