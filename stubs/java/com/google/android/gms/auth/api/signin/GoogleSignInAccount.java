// Stand-in for Google Play services' GoogleSignInAccount: the signed-in person and the token made
// for them.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String mIdToken;
    private final String mId;
    private final String mEmail;
    private final String mDisplayName;

    GoogleSignInAccount(String aIdToken, String aId, String aEmail, String aDisplayName) {
        mIdToken = aIdToken;
        mId = aId;
        mEmail = aEmail;
        mDisplayName = aDisplayName;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
