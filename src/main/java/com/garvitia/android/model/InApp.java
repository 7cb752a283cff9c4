package com.garvitia.android.model;

import android.graphics.Bitmap;

/**
 * An in-app item from the in-app list; the icon bitmap is set after it is loaded.
 */
public class InApp {

    private String iconUrl;
    /**
     * transient keeps Gson from reading or writing the bitmap; it stays null until setImgBitmap.
     */
    private transient Bitmap imgBitmap;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setImgBitmap(Bitmap aImgBitmap) {
        imgBitmap = aImgBitmap;
    }
}
