/*
 * Shows a top-up payment-vendor picker and starts the payment the user chooses. onPush asks
 * TopupManager for the vendors matching the goods id and character level, then builds one image
 * button per vendor, or goes straight to payment when exactly one vendor comes back. A vendor
 * whose code is "google" is paid through TopupManager.topup, and the TopupListener is told of
 * success only after the success popup is acknowledged. Every other vendor opens a
 * WebViewViewController on a web payment URL pushed onto the same navigation stack. init must run
 * before onPush because the vendor buttons and resize look up views inside mView, and the order
 * setters must be called before a payment starts.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvitia.android.R;
import com.garvitia.android.common.Constants;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.TopupManager;
import com.garvitia.android.manager.listener.GoogleWalletTopupListener;
import com.garvitia.android.manager.listener.LoadVendorListener;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.model.Payment;
import com.garvitia.android.model.Vendor;

import java.util.List;

public class ChooseVendorViewController extends ViewController {

    /**
     * Log tag passed to every ILog.d call in this class.
     */
    private final String TAG = "Indo.CPCVC";

    private boolean mIsBindAccountMode = false;
    /**
     * Called with ECSuccess and the Payment only after a "google" top-up succeeds and its popup is
     * acknowledged; when null, the result is only shown to the user.
     */
    private TopupListener mListener;

    /**
     * Order, server, character, goods and custom fields are read when a payment starts, not when
     * set, and go into both the topup call and the web payment URL.
     */
    private String mOrderId;
    private String mServerId, mServerName, mCharacterLevel, mCharacterId, mCharacterName;
    private String mGoodsId, mGoodsName;
    private String mCustomParameters;

    public void setIsBindAccountMode(boolean aIsBindAccountMode) {
        mIsBindAccountMode = aIsBindAccountMode;
    }

    public TopupListener getTopupListener() {
        return mListener;
    }

    public void setTopupListener(TopupListener aListener) {
        mListener = aListener;
    }

    public ChooseVendorViewController(Activity aActivity) {
        super(aActivity);
    }

    public void setOrderId(String aOrderId) {
        mOrderId = aOrderId;
    }

    public void setServerId(String aServerId) {
        mServerId = aServerId;
    }

    public void setServerName(String aServerName) {
        mServerName = aServerName;
    }

    public void setCharacterLevel(String aCharacterLevel) {
        mCharacterLevel = aCharacterLevel;
    }

    public void setCharacterId(String aCharacterId) {
        mCharacterId = aCharacterId;
    }

    public void setCharacterName(String aCharacterName) {
        mCharacterName = aCharacterName;
    }

    public void setGoodsId(String aGoodsId) {
        mGoodsId = aGoodsId;
    }

    public void setGoodsName(String aGoodsName) {
        mGoodsName = aGoodsName;
    }

    public void setCustomParameters(String aCustomParameters) {
        mCustomParameters = aCustomParameters;
    }

    @Override
    public void init() {
        // Inflated without a parent, and the root must be a FrameLayout for the cast;
        // vendor_list_layout and the resized frame are later found inside this view.
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.choose_vendor_layout, null);

        ImageButton xButton = mView.findViewById(R.id.x_button);
        xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // The close button only pops this controller and does not notify mListener.
                mNavigation.popViewController();
            }
        });
    }

    @Override
    public void onPush() {
        // The indicator stays up until the vendor callback, which closes it first so that every
        // result path hides it.
        mNavigation.showLoading();
        // The vendor list returned depends on both the goods id and the character level.
        TopupManager.getInstance(mActivity).loadVendor(mGoodsId, mCharacterLevel, mActivity, new LoadVendorListener() {
            @Override
            public void onLoadVendorComplete(int aErrorCode, String aErrorMessage, List<Vendor> aVendorList) {
                mNavigation.closeLoading();

                // A success with no vendor leaves nothing to pay with, so it is shown as an error.
                if (aErrorCode == Constants.ECSuccess && aVendorList.isEmpty()) {
                    aErrorCode = Constants.ECError;
                    aErrorMessage = mActivity.getString(R.string.garvitia_no_vendor);
                }

                // Any code other than ECSuccess shows the server message and
                // closes the whole view once the popup is acknowledged.
                if (aErrorCode == Constants.ECSuccess) {
                    // With two or more vendors the user picks one. Otherwise element 0 is used
                    // directly.
                    if (aVendorList.size() > 1) {
                        // Builds the buttons and then resizes the frame, so the user picks from
                        // the list.
                        generateVendorImageView(aVendorList);
                    }
                    else {
                        final Vendor vendor = aVendorList.get(0);

                        // Exact, case-sensitive match; any other code, including "Google", takes
                        // the web payment path.
                        if (vendor.getCode().equals("google")) {
                            // A second loading indicator covers the topup call and is closed at
                            // the start of onTopupComplete.
                            mNavigation.showLoading();
                            // The payer is identified by the last user id stored in
                            // SharedPreferencesManager, together with this controller's order
                            // fields.
                            TopupManager.getInstance(mActivity).topup(mActivity, vendor.getGoodsCode(), vendor.getCode(), SharedPreferencesManager.getInstance(mActivity).getLastUserId(),
                                    mOrderId, mServerId, mServerName, mCharacterLevel, mCharacterId, mCharacterName, mGoodsId, mGoodsName, mCustomParameters, new GoogleWalletTopupListener() {
                                @Override
                                public void onTopupComplete(int aErrorCode, String aErrorMessage, final Payment aPayment) {
                                    mNavigation.closeLoading();

                                    // On failure, a popup appears only if the message is
                                    // non-empty; with a null or empty message nothing is shown and
                                    // this view stays open.
                                    if (aErrorCode == Constants.ECSuccess) {
                                        mNavigation.showStatusPopup(mActivity.getString(R.string.topup_successful), new PopupViewListener() {
                                            @Override
                                            public void onCallback() {
                                                // dismissView closes the whole view before the
                                                // listener hears of the success.
                                                mNavigation.dismissView();

                                                if (mListener != null)
                                                    mListener.onTopupComplete(Constants.ECSuccess, aPayment);
                                            }
                                        });
                                    }
                                    else if (aErrorMessage != null && !aErrorMessage.isEmpty())
                                        mNavigation.showStatusPopup(aErrorMessage, null);
                                }
                            });
                        } else {
                            // The web controller shares this navigation controller; setUrl must
                            // come before init, because init loads the URL it was given.
                            WebViewViewController webViewViewController = new WebViewViewController(mActivity);
                            webViewViewController.setNavigationController(mNavigation);
                            // The web URL carries the vendor id, while the topup path passes the
                            // vendor's goods code and code instead.
                            String url = RequestFactory.getWebPaymentUrl(mActivity, mOrderId, mServerId, mServerName, mCharacterLevel, mCharacterId, mCharacterName, mGoodsId,
                                    mGoodsName, mCustomParameters, vendor.getId());
                            webViewViewController.setUrl(url);
                            webViewViewController.init();

                            mNavigation.pushViewController(webViewViewController);
                        }
                    }
                } else {
                    // Failures, including the empty-list case, end with a popup whose
                    // acknowledgement dismisses the whole view.
                    mNavigation.showStatusPopup(aErrorMessage, new PopupViewListener() {
                        @Override
                        public void onCallback() {
                            mNavigation.dismissView();
                        }
                    });
                }
            }
        });
    }

    /**
     * Appends one transparent image button per vendor to vendor_list_layout, in list order, with
     * the same click flow used for a single vendor.
     */
    private void generateVendorImageView(List<Vendor> aVendorList) {
        LinearLayout itemListLayout = mView.findViewById(R.id.vendor_list_layout);

        for (final Vendor vendor : aVendorList) {
            ILog.d(TAG, "generating vendor: " + vendor.getName());

            // The vendor's bitmap is shown centred without scaling (ScaleType CENTER) inside a
            // button of fixed size.
            Bitmap vendorBitmap = vendor.getImgBitmap();

            ImageButton vendorButton = new ImageButton(mActivity);
            vendorButton.setImageBitmap(vendorBitmap);

            // The MATCH_PARENT sizes are replaced right away by the topup_item dimensions, rounded
            // to whole pixels.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.height = Math.round(mActivity.getResources().getDimension(R.dimen.topup_item_height));
            params.width = Math.round(mActivity.getResources().getDimension(R.dimen.topup_item_width));

            // One margin from topup_item_padding is applied to all four sides.
            int margin = Math.round(mActivity.getResources().getDimension(R.dimen.topup_item_padding));

            params.setMargins(margin, margin, margin, margin);

            vendorButton.setLayoutParams(params);
            vendorButton.setBackgroundColor(Color.TRANSPARENT);
            vendorButton.setScaleType(ImageView.ScaleType.CENTER);
            vendorButton.setAdjustViewBounds(true);
            vendorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Runs the same "google" topup or web payment flow as the single-vendor case
                    // in onPush.
                    if (vendor.getCode().equals("google")) {
                        mNavigation.showLoading();
                        TopupManager.getInstance(mActivity).topup(mActivity, vendor.getGoodsCode(), vendor.getCode(), SharedPreferencesManager.getInstance(mActivity).getLastUserId(),
                                mOrderId, mServerId, mServerName, mCharacterLevel, mCharacterId, mCharacterName, mGoodsId, mGoodsName, mCustomParameters, new GoogleWalletTopupListener() {
                                    @Override
                                    public void onTopupComplete(int aErrorCode, String aErrorMessage, final Payment aPayment) {
                                        mNavigation.closeLoading();

                                        if (aErrorCode == Constants.ECSuccess) {
                                            mNavigation.showStatusPopup(mActivity.getString(R.string.topup_successful), new PopupViewListener() {
                                                @Override
                                                public void onCallback() {
                                                    mNavigation.dismissView();

                                                    if (mListener != null)
                                                        mListener.onTopupComplete(Constants.ECSuccess, aPayment);
                                                }
                                            });
                                        }
                                        else if (aErrorMessage != null && !aErrorMessage.isEmpty())
                                            mNavigation.showStatusPopup(aErrorMessage, null);
                                    }
                                });
                    } else {
                        WebViewViewController webViewViewController = new WebViewViewController(mActivity);
                        webViewViewController.setNavigationController(mNavigation);
                        String url = RequestFactory.getWebPaymentUrl(mActivity, mOrderId, mServerId, mServerName, mCharacterLevel, mCharacterId, mCharacterName, mGoodsId,
                                mGoodsName, mCustomParameters, vendor.getId());
                        webViewViewController.setUrl(url);
                        webViewViewController.init();

                        mNavigation.pushViewController(webViewViewController);
                    }
                }
            });

            itemListLayout.addView(vendorButton);
        }

        // Runs once the list is filled, so the frame height fits the screen.
        resize();
    }

    /**
     * Sets the frame height to the smaller of its design height and the screen height less twice
     * fab_margin; for example, a 600px design height on a 720px screen with a 16px margin gives
     * min(600, 688) = 600, and on a 540px screen gives 508.
     */
    private void resize() {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();

        FrameLayout frame = mView.findViewById(R.id.choose_payment_channel_frame);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();

        int vHeight = Math.round(mActivity.getResources().getDimension(R.dimen.choose_payment_channel_frame_height));
        int tHeight = metrics.heightPixels - Math.round(mActivity.getResources().getDimension(R.dimen.fab_margin)) * 2;

        ILog.d(TAG, "vHeight: " + vHeight + ", tHeight: " + tHeight);

        // The frame's existing LayoutParams object is changed in place.
        if (vHeight > tHeight)
            params.height = tHeight;
        else
            params.height = vHeight;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A rotation changes heightPixels, so the height cap is worked out again.
        resize();
    }
}
