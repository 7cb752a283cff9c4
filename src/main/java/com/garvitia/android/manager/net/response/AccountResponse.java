package com.garvitia.android.manager.net.response;

import com.garvitia.android.model.Account;

/**
 * Answer of login, register, bind and read user.
 */
public class AccountResponse extends BaseResponse {

    /**
     * Gson fills this from the "data" key of the answer.
     */
    private Account data;

    public Account getAccount() {
        return data;
    }
}
