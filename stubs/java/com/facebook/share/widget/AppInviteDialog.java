// Stand-in for the Facebook SDK's AppInviteDialog: canShow() is true, and show starts the (stand-in)
// Facebook activity for result under INVITE_REQUEST_CODE, as ShareDialog does; a RESULT_OK result
// gives onSuccess, any other onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final int INVITE_REQUEST_CODE = 64213;

    public static final class Result {
    }

    public AppInviteDialog(Activity activity) {
    }

    /**
     * Always true here; the Facebook SDK answers by whether an invite dialog can be shown.
     */
    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(INVITE_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.d("AppInviteDialog", "show " + content);
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), INVITE_REQUEST_CODE);
    }
}
