/*
 * Answer whose data array Gson turns into in-app items, null when absent.
 */
package com.garvitia.android.manager.net.response;

import com.garvitia.android.model.InApp;

import java.util.List;

public class LoadInAppResponse extends BaseResponse {

    private List<InApp> data;

    public List<InApp> getInAppList() {
        return data;
    }
}
