// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: a plain Activity that keeps the current context and
// shows a Cocos2dxGLSurfaceView in place of the engine's GL view. No engine or renderer runs here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Log.d(TAG, "onCreate " + getClass().getName());
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
