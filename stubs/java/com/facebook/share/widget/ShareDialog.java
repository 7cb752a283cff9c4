// Stand-in for the Facebook SDK's ShareDialog: show starts the (stand-in) Facebook activity for
// result under SHARE_REQUEST_CODE; a RESULT_OK result gives onSuccess, any other onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final int SHARE_REQUEST_CODE = 64207;

    /**
     * Only AUTOMATIC exists here; the SDK's Mode also has NATIVE, WEB and FEED.
     */
    public enum Mode {
        AUTOMATIC
    }

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(SHARE_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareLinkContent content, Mode mode) {
        Log.d("ShareDialog", "show " + content.getContentUrl() + " " + mode);
        mActivity.startActivityForResult(new Intent(mActivity, FacebookActivity.class), SHARE_REQUEST_CODE);
    }
}
