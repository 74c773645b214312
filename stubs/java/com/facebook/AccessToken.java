// Stand-in for the Facebook SDK's AccessToken: the token a sign-in made for one person, and that
// person's profile, which Facebook's Graph answers for the token.
package com.facebook;

import java.util.Map;

public final class AccessToken {
    private final String mToken;
    private final String mUserId;
    final Map<String, Object> mProfile;

    public AccessToken(String aToken, String aUserId, Map<String, Object> aProfile) {
        mToken = aToken;
        mUserId = aUserId;
        mProfile = aProfile;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
