/*
 * Receives an error code, error message and the loaded in-app item list.
 */
package com.garvitia.android.manager.listener;

import com.garvitia.android.model.InApp;

import java.util.List;

public interface LoadInAppListener {

    void onLoadInAppComplete(int aErrorCode, String aErrorMessage, List<InApp> aInAppList);
}
