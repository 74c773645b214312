// Stand-in for the Facebook SDK's LoginResult: what a successful sign-in hands back.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken mAccessToken;

    public LoginResult(AccessToken aAccessToken) {
        mAccessToken = aAccessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
