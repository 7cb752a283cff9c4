package com.garvitia.android.model;

import android.graphics.Bitmap;

/**
 * A payment vendor from the vendor list; the icon bitmap is set after it is loaded.
 */
public class Vendor {

    /**
     * There are no setters for these fields, so only Gson fills them from the vendor list.
     */
    private String id;
    private String code;
    private String name;
    private String goodsCode;
    private String iconUrl;
    /**
     * transient keeps Gson from reading or writing the bitmap; it stays null until setImgBitmap.
     */
    private transient Bitmap imgBitmap;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Bitmap getImgBitmap() {
        return imgBitmap;
    }

    public void setImgBitmap(Bitmap aImgBitmap) {
        imgBitmap = aImgBitmap;
    }
}
