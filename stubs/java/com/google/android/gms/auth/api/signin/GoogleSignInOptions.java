// Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean mRequestEmail;

    private GoogleSignInOptions(boolean requestEmail) {
        mRequestEmail = requestEmail;
    }

    /**
     * Only an email flag here; the library's Builder also requests tokens and scopes.
     */
    public static final class Builder {
        private boolean mRequestEmail;

        public Builder(GoogleSignInOptions options) {
            mRequestEmail = options.mRequestEmail;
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
