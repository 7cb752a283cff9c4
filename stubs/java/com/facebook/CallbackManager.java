// Stand-in for the Facebook SDK's CallbackManager: onActivityResult hands a result to the callback
// that LoginManager or a dialog registered for its request code.
package com.facebook;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Callback> mCallbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = mCallbacks.get(requestCode);
        Log.d("CallbackManager", "onActivityResult " + requestCode + " " + resultCode + (callback == null ? " (none)" : ""));
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
