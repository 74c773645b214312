// Stand-in for the Facebook SDK's LoginManager: signs in the person whose Facebook account the
// device holds (an Android account of type "com.facebook.auth.login", named by its e-mail, with
// user data "id" and "name", and "gender", "birthday", "location" when known), making a new
// access token for them; the callback registered when the answer comes gets it on the main
// thread. With no such account the sign-in is cancelled.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LoginManager {
    private static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;
    private AccessToken mAccessToken;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logOut() {
        mAccessToken = null;
    }

    public void registerCallback(CallbackManager aCallbackManager, FacebookCallback<LoginResult> aCallback) {
        mCallback = aCallback;
    }

    public void logInWithReadPermissions(final Activity aActivity, List<String> aPermissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccountManager accounts = AccountManager.get(aActivity);
                Account[] found = accounts.getAccountsByType(ACCOUNT_TYPE);
                if (found.length == 0) {
                    if (FacebookSdk.isDebugEnabled()) {
                        Log.d("FacebookSdk", "no Facebook account on the device: login cancelled");
                    }
                    mCallback.onCancel();
                    return;
                }
                Map<String, Object> profile = new LinkedHashMap<>();
                profile.put("id", accounts.getUserData(found[0], "id"));
                profile.put("name", accounts.getUserData(found[0], "name"));
                profile.put("email", found[0].name);
                for (String field : new String[]{"gender", "birthday"}) {
                    if (accounts.getUserData(found[0], field) != null) {
                        profile.put(field, accounts.getUserData(found[0], field));
                    }
                }
                if (accounts.getUserData(found[0], "location") != null) {
                    profile.put("location", Collections.singletonMap("name", accounts.getUserData(found[0], "location")));
                }
                mAccessToken = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""),
                        accounts.getUserData(found[0], "id"), profile);
                if (FacebookSdk.isDebugEnabled()) {
                    Log.d("FacebookSdk", "logged in Facebook user " + mAccessToken.getUserId());
                }
                mCallback.onSuccess(new LoginResult(mAccessToken));
            }
        });
    }
}
