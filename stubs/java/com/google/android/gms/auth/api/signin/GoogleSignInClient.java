// Stand-in for Google Play services' GoogleSignInClient: signs in the person whose Google account
// the device holds (an Android account of type "com.google", named by its e-mail, with user data
// "id" and "name"), making a new id token for them; with no such account the sign-in fails as
// cancelled (12501).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class GoogleSignInClient {
    private static final String ACCOUNT_TYPE = "com.google";
    private static final int SIGN_IN_CANCELLED = 12501;

    private final Context mContext;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Context aContext, GoogleSignInOptions aOptions) {
        mContext = aContext;
        mOptions = aOptions;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        AccountManager accounts = AccountManager.get(mContext);
        Account[] found = accounts.getAccountsByType(ACCOUNT_TYPE);
        if (found.length == 0) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "no Google account on the device"));
        }
        return new Task<>(new GoogleSignInAccount(UUID.randomUUID().toString(),
                accounts.getUserData(found[0], "id"),
                mOptions.mRequestEmail ? found[0].name : null,
                accounts.getUserData(found[0], "name")), null);
    }
}
