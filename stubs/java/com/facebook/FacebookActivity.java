// Stand-in for the Facebook SDK's FacebookActivity, which the login and share dialogs start for
// result. Facebook can't be reached here, so it ends at once, cancelled. A test signs someone in by
// feeding an RESULT_OK intent carrying an AccessToken under EXTRA_ACCESS_TOKEN to onActivityResult.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FacebookActivity", "Facebook can't be reached here: cancelled");
        setResult(RESULT_CANCELED);
        finish();
    }
}
