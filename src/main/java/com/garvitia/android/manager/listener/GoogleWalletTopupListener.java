/*
 * Receives a topup's error code, error message and payment object.
 */
package com.garvitia.android.manager.listener;

import com.garvitia.android.model.Payment;

public interface GoogleWalletTopupListener {

    void onTopupComplete(int aErrorCode, String aErrorMessage, Payment aPayment);
}
