/*
 * Gson fills these fields from an answer's JSON; a missing status reads as 0 and a missing error
 * as null.
 */
package com.garvitia.android.manager.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Every Garvitia API answer: {"status":1,"data":...} or {"status":0,"error":{"message":"..."}}.
 */
public class BaseResponse {

    private int status;

    @SerializedName("error")
    private ErrorDataResponse error;

    public int getStatus() {
        return status;
    }

    public ErrorDataResponse getErrorDataResponse() {
        return error;
    }
}
