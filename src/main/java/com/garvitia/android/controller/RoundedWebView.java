/*
 * Clips the web view's drawing to a rounded rectangle the size of the view. The outline is rebuilt
 * on each size change, and draw applies it around the normal drawing on the scrolled canvas.
 */
package com.garvitia.android.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.garvitia.android.R;

/**
 * The WebView of web_view_layout, clipped to a rectangle with rounded corners.
 */
public class RoundedWebView extends WebView {

    /**
     * Rounded-rectangle outline in view coordinates, from (0,0) to the current width and height;
     * empty until the first size change.
     */
    private final Path mClipPath = new Path();
    private float mRadius;

    public RoundedWebView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        mRadius = aContext.getResources().getDimension(R.dimen.web_view_corner_radius);
    }

    @Override
    protected void onSizeChanged(int aWidth, int aHeight, int aOldWidth, int aOldHeight) {
        super.onSizeChanged(aWidth, aHeight, aOldWidth, aOldHeight);
        // Reset first so the new outline replaces the old one instead of adding a second
        // rectangle.
        mClipPath.reset();
        mClipPath.addRoundRect(new RectF(0, 0, aWidth, aHeight), mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas aCanvas) {
        int save = aCanvas.save();
        // The page scrolls inside the view, so the clip follows the scroll offset.
        aCanvas.translate(getScrollX(), getScrollY());
        aCanvas.clipPath(mClipPath);
        aCanvas.translate(-getScrollX(), -getScrollY());
        super.draw(aCanvas);
        aCanvas.restoreToCount(save);
    }
}
