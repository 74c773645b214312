// Stand-in for Google Play services' GoogleSignIn: gives the sign-in client for an activity.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity aActivity, GoogleSignInOptions aOptions) {
        return new GoogleSignInClient(aActivity, aOptions);
    }
}
