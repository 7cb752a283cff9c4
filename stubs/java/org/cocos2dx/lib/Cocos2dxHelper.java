// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: the writable path is the app's files folder, and
// terminateProcess ends this process as the engine does.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";

    public static String getCocos2dxWritablePath() {
        return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
    }

    public static void terminateProcess() {
        Log.i(TAG, "terminateProcess");
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
