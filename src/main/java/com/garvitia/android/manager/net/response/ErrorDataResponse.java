/*
 * Holds the message text of an answer's error object, as parsed by Gson.
 */
package com.garvitia.android.manager.net.response;

public class ErrorDataResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
