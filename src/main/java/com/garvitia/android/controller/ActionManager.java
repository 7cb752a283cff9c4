/*
 * Builds a full-screen layer that holds a floating button and an inflated menu, then inserts it
 * into the activity's content view. The menu is open exactly when its view is attached to the
 * layer; the button toggles that, back closes it, and each menu item closes it before asking the
 * shared Garvitia instance to open a screen. init must run before any other method, since they all
 * use the views it creates, and placeButton runs again on each configuration change to recompute
 * positions.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;

/**
 * The floating button over the game. A tap opens a small menu of the SDK's screens; back or a
 * second tap closes it.
 */
public class ActionManager {

    private final String TAG = "Indo.ActM";

    private Activity mActivity;
    private FrameLayout mRootView;
    private ImageButton mFloatingButton;
    /**
     * The open state lives here: attached to mRootView means open.
     */
    private View mMenuView;

    /**
     * Builds the button and its menu without showing them.
     */
    public void init(Activity aActivity) {
        mActivity = aActivity;
        mRootView = new FrameLayout(aActivity);

        // The dimension comes in pixels and is rounded; it is used for both width and height.
        int size = Math.round(aActivity.getResources().getDimension(R.dimen.fab_size));
        mFloatingButton = new ImageButton(aActivity);
        mFloatingButton.setBackgroundResource(R.drawable.garvitia_fab);
        mFloatingButton.setContentDescription(aActivity.getString(R.string.garvitia_floating_action));
        // FrameLayout params are required because placeButton casts them to set margins.
        mFloatingButton.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START));
        mFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (isMenuOpen()) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });
        mRootView.addView(mFloatingButton);

        // Inflating against mRootView without attaching gives the menu FrameLayout params from the
        // layout, which placeButton casts, and leaves the menu closed.
        mMenuView = LayoutInflater.from(aActivity).inflate(R.layout.garvitia_action_menu_layout, mRootView, false);
        setMenuItem(R.id.menu_profile_button, new Runnable() {
            @Override
            public void run() {
                Garvitia.getInstance(mActivity).openProfile(mActivity);
            }
        });
        setMenuItem(R.id.menu_bind_account_button, new Runnable() {
            @Override
            public void run() {
                Garvitia.getInstance(mActivity).bindAccount(mActivity);
            }
        });
        setMenuItem(R.id.menu_customer_service_button, new Runnable() {
            @Override
            public void run() {
                Garvitia.getInstance(mActivity).openCS(mActivity);
            }
        });
        setMenuItem(R.id.menu_event_button, new Runnable() {
            @Override
            public void run() {
                Garvitia.getInstance(mActivity).openEvent(mActivity);
            }
        });
        // Runs last because it positions the menu as well as the button.
        placeButton();
    }

    public void show() {
        ILog.d(TAG, "show");
        // Skipped when the layer is already attached, so repeated show calls add it only once.
        if (mRootView.getParent() == null) {
            // Just above the game's view, so the SDK's screens lie above the button and its menu.
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            // Index 1 requires the content view to already hold at least one child.
            content.addView(mRootView, 1, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * True when an open menu was closed.
     */
    public boolean onBackPressed() {
        // Returning false lets the caller handle back itself.
        if (isMenuOpen()) {
            closeMenu();
            return true;
        }
        return false;
    }

    public void onConfigurationChanged(Configuration aNewConfig) {
        placeButton();
    }

    public void onDestroy() {
        ILog.d(TAG, "onDestroy");
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
    }

    private void setMenuItem(int aButtonId, final Runnable aAction) {
        mMenuView.findViewById(aButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Closed first so the menu is not left open behind the screen the action opens.
                closeMenu();
                aAction.run();
            }
        });
    }

    private boolean isMenuOpen() {
        return mMenuView.getParent() != null;
    }

    private void openMenu() {
        mRootView.addView(mMenuView);
    }

    private void closeMenu() {
        mRootView.removeView(mMenuView);
    }

    /**
     * The button sits at the middle of the left edge of the current screen, and the menu beside it,
     * so both stay on screen when the screen turns.
     */
    private void placeButton() {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        int margin = Math.round(mActivity.getResources().getDimension(R.dimen.fab_margin));
        FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams) mFloatingButton.getLayoutParams();
        buttonParams.leftMargin = margin;
        // Example: a screen 1920 px high, a 168 px button and a 24 px margin give a top of max(24,
        // 876) = 876; a screen shorter than the button plus margins keeps the plain margin.
        buttonParams.topMargin = Math.max(margin, (metrics.heightPixels - buttonParams.height) / 2);
        mFloatingButton.setLayoutParams(buttonParams);

        FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams) mMenuView.getLayoutParams();
        menuParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // Same example: the menu starts 24 + 168 + 24 = 216 px from the left, clear of the button
        // and its margin on both sides.
        menuParams.leftMargin = margin * 2 + buttonParams.width;
        mMenuView.setLayoutParams(menuParams);
    }
}
