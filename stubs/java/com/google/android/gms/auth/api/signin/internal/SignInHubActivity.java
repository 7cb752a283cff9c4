// Stand-in for Google Play services' sign-in activity, which the sign-in intent starts. Google
// can't be reached here, so it ends at once, cancelled. A test signs someone in by feeding a
// result intent carrying a GoogleSignInAccount under EXTRA_ACCOUNT to onActivityResult.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SignInHubActivity", "Google can't be reached here: cancelled");
        setResult(RESULT_CANCELED);
        finish();
    }
}
