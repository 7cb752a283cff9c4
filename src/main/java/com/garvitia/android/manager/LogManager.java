/*
 * Sends two fire-and-forget logs through RequestFactory, each tagged with the last user id saved
 * in SharedPreferencesManager. Only the HTTP status is logged; the body is ignored and nothing is
 * reported back to the caller, so a failed send is not retried here.
 */
package com.garvitia.android.manager;

import android.app.Activity;

import com.garvitia.android.common.ILog;
import com.garvitia.android.manager.net.RequestFactory;

/**
 * Sends the transaction log and the push-notification open log for the last logged-in user.
 */
public class LogManager {

    private static final String TAG = "Indo.LM";

    /**
     * Created on the first getInstance call; it holds no state, so the instance only groups the
     * two senders.
     */
    private static LogManager mSingletonInstance;

    private LogManager() {}

    public static LogManager getInstance() {
        if (mSingletonInstance == null) {
            mSingletonInstance = new LogManager();
        }
        return mSingletonInstance;
    }

    public void doLogTransaction(Activity aActivity, String aDatetime, String aPaymentGateway,
                                 String aCurrency, String aServerId, String aInGameName,
                                 String aOrderId, String aTotalAmount) {
        // The saved id is read at send time, so a log sent after a user switch carries the newer
        // id.
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
        RequestFactory.getInstance(aActivity).postTransactionLog(userId, aDatetime, aPaymentGateway, aCurrency,
                aServerId, aInGameName, aOrderId, aTotalAmount, new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aHttpCode, byte[] aHttpBody) {
                        ILog.d(TAG, "doLogTransaction - status: " + aHttpCode);
                    }
                });
    }

    public void doLogPushNotificationOpen(Activity aActivity, String aAdsId, String aImageUrl) {
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
        // The FCM token is read from a static getter, while the user id goes through the
        // preferences instance.
        String fcmToken = SharedPreferencesManager.getFCMToken(aActivity);
        RequestFactory.getInstance(aActivity).postAdsTrackingLog(userId, fcmToken, aAdsId, aImageUrl,
                new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aHttpCode, byte[] aHttpBody) {
                        ILog.d(TAG, "doLogPushNotificationOpen - status: " + aHttpCode);
                    }
                });
    }
}
