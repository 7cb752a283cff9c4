/*
 * The constructor adds one full-screen FrameLayout to the activity with addContentView. The
 * screens, the loading view and each popup become its children in that order, so popups draw on
 * top. mViewControllers holds the stack from bottom to top, and mPopupViews and mPopupListeners
 * are parallel lists kept at matching indexes. Back closes the newest popup first, then asks the
 * top screen. dismissView removes the layer and tells the shared Garvitia instance to drop this
 * controller.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.PopupViewListener;

import java.util.ArrayList;

/**
 * A stack of view controllers shown in one layer over the activity's content. Only the top
 * controller's view is visible; the loading view and the status popups lie above it.
 */
public class NavigationController {

    private final String TAG = "Indo.NC";

    private Activity mActivity;
    private FrameLayout mRootView;
    /**
     * Null when no loading view is shown; at most one exists at a time.
     */
    private View mLoadingView;
    private ArrayList<ViewController> mViewControllers = new ArrayList<ViewController>();
    private ArrayList<View> mPopupViews = new ArrayList<View>();
    /**
     * Same index as mPopupViews; an entry is null when its popup has no callback.
     */
    private ArrayList<PopupViewListener> mPopupListeners = new ArrayList<PopupViewListener>();

    public NavigationController(Activity aActivity) {
        mActivity = aActivity;
        mRootView = new FrameLayout(aActivity);
        mActivity.addContentView(mRootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void pushViewController(ViewController aViewController) {
        ILog.d(TAG, "push " + aViewController.getClass().getSimpleName());

        if (!mViewControllers.isEmpty()) {
            // The old top is hidden rather than removed, so popping can show it again with its
            // state intact.
            mViewControllers.get(mViewControllers.size() - 1).mView.setVisibility(View.GONE);
        }
        // After this add, size() - 1 is the count of earlier screens: with two already stacked,
        // the new view goes in at child index 2, just after them.
        mViewControllers.add(aViewController);
        // Set before onPush, because onPush may use the navigation, as the profile screen does
        // when it starts loading.
        aViewController.setNavigationController(this);
        // Screens go below the loading view and the popups.
        mRootView.addView(aViewController.mView, mViewControllers.size() - 1);
        aViewController.onPush();
    }

    public void popViewController() {
        if (mViewControllers.isEmpty()) {
            return;
        }
        ViewController top = mViewControllers.remove(mViewControllers.size() - 1);
        ILog.d(TAG, "pop " + top.getClass().getSimpleName());
        mRootView.removeView(top.mView);

        if (mViewControllers.isEmpty()) {
            // Popping the last screen closes the whole layer.
            dismissView();
        } else {
            mViewControllers.get(mViewControllers.size() - 1).mView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissView() {
        ILog.d(TAG, "dismiss");
        mRootView.removeAllViews();
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        Garvitia.getInstance(mActivity).removeNavigationController(this);
    }

    public void showLoading() {
        if (mLoadingView == null) {
            mLoadingView = LayoutInflater.from(mActivity).inflate(R.layout.garvitia_loading_layout, mRootView, false);
            // The index equals the screen count: with two screens it goes in at 2, above them and
            // below any popups.
            mRootView.addView(mLoadingView, mViewControllers.size());
        }
    }

    public void closeLoading() {
        if (mLoadingView != null) {
            mRootView.removeView(mLoadingView);
            // Cleared so the next showLoading inflates a fresh view.
            mLoadingView = null;
        }
    }

    /**
     * The OK button (or back) closes the popup and then calls aListener when there is one. A
     * popup shown with no screen under it dismisses this controller when it closes.
     */
    public void showStatusPopup(String aMessage, PopupViewListener aListener) {
        ILog.d(TAG, "popup: " + aMessage);

        final View popupView = LayoutInflater.from(mActivity).inflate(R.layout.garvitia_popup_layout, mRootView, false);
        ((TextView) popupView.findViewById(R.id.popup_message)).setText(aMessage);
        popupView.findViewById(R.id.popup_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                closePopup(popupView);
            }
        });
        mPopupViews.add(popupView);
        mPopupListeners.add(aListener);
        // Appended last, so the newest popup covers older ones.
        mRootView.addView(popupView);
    }

    private void closePopup(View aPopupView) {
        int index = mPopupViews.indexOf(aPopupView);
        // The index is -1 when this popup is already closed, as when OK is tapped twice; the
        // second close does nothing.
        if (index < 0) {
            return;
        }
        mPopupViews.remove(index);
        PopupViewListener listener = mPopupListeners.remove(index);
        mRootView.removeView(aPopupView);

        if (listener != null) {
            // Runs before the dismiss check; if it already called dismissView, the layer has no
            // parent and the check below skips a second dismiss.
            listener.onCallback();
        }
        if (mViewControllers.isEmpty() && mPopupViews.isEmpty() && mRootView.getParent() != null) {
            dismissView();
        }
    }

    /**
     * An open popup is closed first; otherwise the top screen decides. False when nothing is shown.
     */
    public boolean onBackPressed() {
        if (!mPopupViews.isEmpty()) {
            closePopup(mPopupViews.get(mPopupViews.size() - 1));
            return true;
        }
        if (mViewControllers.isEmpty()) {
            return false;
        }
        return mViewControllers.get(mViewControllers.size() - 1).onBackPressed();
    }

    public void onConfigurationChanged(Configuration aNewConfig) {
        // Iterates over a copy, so a screen that pushes or pops during the call does not break the
        // loop with a ConcurrentModificationException.
        for (ViewController viewController : new ArrayList<ViewController>(mViewControllers)) {
            viewController.onConfigurationChanged(aNewConfig);
        }
    }

    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        // Copied for the same reason; every screen in the stack gets the result, not just the top
        // one.
        for (ViewController viewController : new ArrayList<ViewController>(mViewControllers)) {
            viewController.onActivityResult(aRequestCode, aResultCode, aData);
        }
    }
}
