/*
 * Answer whose data array Gson turns into payment vendors, null when absent from the JSON.
 */
package com.garvitia.android.manager.net.response;

import com.garvitia.android.model.Vendor;

import java.util.List;

public class LoadVendorResponse extends BaseResponse {

    private List<Vendor> data;

    public List<Vendor> getVendorList() {
        return data;
    }
}
