/*
 * Receives a topup's result code together with its payment object.
 */
package com.garvitia.android.controller.listener;

import com.garvitia.android.model.Payment;

public interface TopupListener {

    void onTopupComplete(int aResult, Payment aPayment);
}
