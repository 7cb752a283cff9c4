package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.MGameUtils.MgameUtils;
import org.cocos2dx.utils.PlatformUtils;

/**
 * The game activity: sets up the utilities and SDKWarp once the engine's activity is created.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The engine's activity is set up first, before the utilities below.
        super.onCreate(savedInstanceState);

        MgameUtils.setApplication(getApplication());
        PlatformUtils.init(this);
        // Subclasses register their wrappers with WarpFactory here, before SDKWarp needs them.
        initWarp();
        // Runs last, once the utilities and any wrappers from initWarp exist.
        SDKWarp.initSDK(this);
    }

    protected void initWarp() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to SDKWarp, whatever its request code, after the engine has seen it.
        SDKWarp.onActivityResult(requestCode, resultCode, data);
    }
}
