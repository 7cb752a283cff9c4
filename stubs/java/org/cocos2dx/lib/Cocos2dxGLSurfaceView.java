// Stand-in for the Cocos2d-x engine's GL surface view: a plain black view in the game's place. Events queued for
// the "GL thread" run on a Handler of the main looper, since no renderer thread exists here.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void queueEvent(Runnable r) {
        mHandler.post(r);
    }
}
