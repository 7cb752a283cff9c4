/*
 * Posts a full-resource download through LebianSdk to the UI thread, passing AppActivity's context
 * cast to an Activity.
 */
package com.galtenor.open;

import android.app.Activity;

import com.galtenor.lbsdk.LebianSdk;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.MGameUtils.MgameUtils;

public class LebianSDKWarp {

    public static boolean downloadFullRes () {
        MgameUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity act = (Activity) AppActivity.getContext();
                LebianSdk.downloadFullRes(act);
            }
        });
        // True is returned without waiting for the posted download call to run.
        return true;
    }

}
