package com.garvitia.android.manager.net;

import com.garvitia.android.common.ILog;
import com.google.gson.Gson;

import java.nio.charset.Charset;

/**
 * Turns a Garvitia API body into its response class.
 */
public class ResponseParser {

    private static final String TAG = "Indo.RP";

    /**
     * Gives null when the body is not JSON of that shape.
     */
    public static <T> T ToResponse(byte[] aResponse, Class<T> aClass) {
        try {
            // The body is read as UTF-8; a null body, malformed JSON or any other failure is
            // logged and gives null.
            return new Gson().fromJson(new String(aResponse, Charset.forName("UTF-8")), aClass);
        } catch (Exception e) {
            ILog.e(TAG, "Parse failed: " + e.getMessage());
            return null;
        }
    }
}
