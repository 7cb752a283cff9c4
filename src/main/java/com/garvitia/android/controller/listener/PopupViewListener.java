/*
 * Single no-argument callback, run for example when a status popup closes.
 */
package com.garvitia.android.controller.listener;

public interface PopupViewListener {

    void onCallback();
}
