// Stand-in for Google Play services' GoogleSignInOptions: what a Google sign-in asks for (the
// id, name and token always, the e-mail when requested).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    final boolean mRequestEmail;

    private GoogleSignInOptions(boolean aRequestEmail) {
        mRequestEmail = aRequestEmail;
    }

    public static final class Builder {
        private boolean mRequestEmail;

        public Builder(GoogleSignInOptions aOptions) {
            mRequestEmail = aOptions.mRequestEmail;
        }

        public Builder requestEmail() {
            mRequestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mRequestEmail);
        }
    }
}
