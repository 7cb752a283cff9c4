/*
 * Receives an error code, error message and the loaded payment vendor list.
 */
package com.garvitia.android.manager.listener;

import com.garvitia.android.model.Vendor;

import java.util.List;

public interface LoadVendorListener {

    void onLoadVendorComplete(int aErrorCode, String aErrorMessage, List<Vendor> aVendorList);
}
