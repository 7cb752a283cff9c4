/*
 * Receives an authentication's result code together with an account object.
 */
package com.garvitia.android.controller.listener;

import com.garvitia.android.model.Account;

public interface AuthenticationListener {

    void onAuthenticated(int aResult, Account aAccount);
}
