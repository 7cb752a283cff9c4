/*
 * Single entry point the game calls for the SDK's screens, logging and activity lifecycle.
 * getInstance builds one instance and initialises its ActionManager with the first activity; most
 * screen methods then open a new NavigationController, record it in mNavigatorList and push a view
 * controller onto it. Back presses go to the newest navigator, falling back to the ActionManager,
 * while configuration changes and activity results are passed to every navigator. Login waits on
 * the storage permission, parking its listener until a permission answer calls it again, and
 * onDestroy drops the singleton so the next getInstance starts over.
 */
package com.garvitia.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.garvitia.android.common.Constants;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.common.Util;
import com.garvitia.android.controller.ActionManager;
import com.garvitia.android.controller.ChooseBindAccountViewController;
import com.garvitia.android.controller.ChooseLoginChannelViewController;
import com.garvitia.android.controller.ChooseVendorViewController;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.ProfileViewController;
import com.garvitia.android.controller.WebViewViewController;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.LogManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.net.RequestFactory;

import java.util.ArrayList;

public class Garvitia {

	/**
	 * Cleared by onDestroy, so the next getInstance builds and initialises a fresh instance with
	 * that call's activity.
	 */
	private static Garvitia mSingletonInstance;

	/**
	 * Navigators in the order they were opened; the last one gets back presses. Each screen method
	 * appends one, and in this class only removeNavigationController takes one out.
	 */
	private ArrayList<NavigationController> mNavigatorList;
	private ActionManager mActionManager;
	/**
	 * Listener held while the storage permission request is pending; login is called again with it
	 * once an answer arrives.
	 */
	private AuthenticationListener mTempAuthenticationListener;
	/**
	 * Set when any answer with RC_ASK_PERMISSION comes back, so later logins on this instance open
	 * the screen without checking or asking again.
	 */
	private boolean mStoragePermissionAnswered = false;

	private String TAG = "Garvitia";

	private Garvitia() {}

	/**
	 * The activity is only used on the first call, or the first after onDestroy; later calls
	 * ignore it and return the existing instance.
	 */
	public static Garvitia getInstance(Activity aActivity) {
		if (mSingletonInstance == null) {
			mSingletonInstance = new Garvitia();

			mSingletonInstance.init(aActivity);
		}

		return mSingletonInstance;
	}

	/**
	 * Run only from getInstance; the ActionManager it builds is not shown here, only by
	 * showFloatingAction, which replaces it.
	 */
	private void init(Activity aActivity) {
		ILog.d(TAG, "Initialize Garvitia SDK. version: " + Constants.SDK_VERSION_CODE + ", name: " + Constants.SDK_VERSION_NAME);

		FacebookSdk.setIsDebugEnabled(true);
		mActionManager = new ActionManager();
		mActionManager.init(aActivity);
		mNavigatorList = new ArrayList<NavigationController>();
	}

	public void addNavigationController(NavigationController aNav) {
		mNavigatorList.add(aNav);
	}

	public void removeNavigationController(NavigationController aNav) {
		mNavigatorList.remove(aNav);
	}

	/**
	 * The old ActionManager is destroyed before its replacement is initialised with this activity
	 * and shown.
	 */
	public void showFloatingAction(Activity aActivity) {
		if (mActionManager != null) {
			mActionManager.onDestroy();
		}
		mActionManager = new ActionManager();
		mActionManager.init(aActivity);
		mActionManager.show();
	}

	/**
	 * Show the GarviTia SDK authentication screen.
	 *
	 * @param aActivity         Current activity.
	 */
	public void login(Activity aActivity, AuthenticationListener aListener) {
		// Without storage permission, the listener is parked and the request is sent instead.
		// onRequestPermissionsResult or onActivityResult then calls login again with it, and the
		// screen opens whatever the answer: the permission only adds the preferences' mirror.
		if (mStoragePermissionAnswered || Util.isPermissionGranted(aActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			NavigationController nav = new NavigationController(aActivity);
			mNavigatorList.add(nav);
			ChooseLoginChannelViewController viewController = new ChooseLoginChannelViewController(aActivity);
			viewController.setAuthenticationListener(aListener);
			viewController.init();
			nav.pushViewController(viewController);
		} else {
			// Overwrites any listener parked by an earlier login that has not been answered yet.
			mTempAuthenticationListener = aListener;
			Util.askingForStoragePermissions(aActivity, Constants.RC_ASK_PERMISSION);
		}
	}

	/**
	 * Check if user has logged in before.
	 *
	 * @param aActivity         Current activity.
	 */
	public boolean isLogin(Activity aActivity) {
		return SharedPreferencesManager.getInstance(aActivity).isUserLoggedIn();
	}

	/**
	 * Does nothing unless a user is stored as logged in; otherwise opens the account-binding
	 * screen in a new navigator.
	 */
	public void bindAccount (Activity aActivity) {
		if (SharedPreferencesManager.getInstance(aActivity).isUserLoggedIn()) {
			NavigationController nav = new NavigationController(aActivity);
			mNavigatorList.add(nav);
			ChooseBindAccountViewController viewController = new ChooseBindAccountViewController(aActivity);
			viewController.init();
			nav.pushViewController(viewController);
		}
	}

	/**
	 * openCS, openBanner, openEvent and openEula differ only in the URL base: each appends the
	 * game id read from resources, so for game id 42 the page is the base followed by 42, and
	 * shows it in a WebViewViewController.
	 */
	public void openCS(Activity aActivity) {
		NavigationController nav = new NavigationController(aActivity);
		mNavigatorList.add(nav);
		WebViewViewController viewController = new WebViewViewController(aActivity);
		String url = RequestFactory.CUSTOMER_SERVICE_URL + StringResourceReader.getGameId(aActivity);
		viewController.setUrl(url);
		viewController.init();
		nav.pushViewController(viewController);
	}

	public void openBanner(Activity aActivity) {
		NavigationController nav = new NavigationController(aActivity);
		mNavigatorList.add(nav);
		WebViewViewController viewController = new WebViewViewController(aActivity);
		String url = RequestFactory.BANNER_URL + StringResourceReader.getGameId(aActivity);
		viewController.setUrl(url);
		viewController.init();
		nav.pushViewController(viewController);
	}

	/**
	 * Unlike the other screens, the popup is shown by the navigator itself and no view controller
	 * is pushed.
	 */
	public void showStatusPopup(Activity aActivity, String aMessage, PopupViewListener aCallback) {
		NavigationController nav = new NavigationController(aActivity);
		mNavigatorList.add(nav);
		nav.showStatusPopup(aMessage, aCallback);
	}

	public void openEvent(Activity aActivity) {
		NavigationController nav = new NavigationController(aActivity);
		mNavigatorList.add(nav);
		WebViewViewController viewController = new WebViewViewController(aActivity);
		String url = RequestFactory.EVENT_URL + StringResourceReader.getGameId(aActivity);
		viewController.setUrl(url);
		viewController.init();
		nav.pushViewController(viewController);
	}

	public void openEula(Activity aActivity) {
		NavigationController nav = new NavigationController(aActivity);
		mNavigatorList.add(nav);
		WebViewViewController viewController = new WebViewViewController(aActivity);
		String url = RequestFactory.EULA_URL + StringResourceReader.getGameId(aActivity);
		viewController.setUrl(url);
		viewController.init();
		nav.pushViewController(viewController);
	}

	/**
	 * Like bindAccount, silently does nothing when no user is logged in.
	 */
	public void openProfile(Activity aActivity) {
		if (SharedPreferencesManager.getInstance(aActivity).isUserLoggedIn()) {
			NavigationController nav = new NavigationController(aActivity);
			mNavigatorList.add(nav);
			ProfileViewController viewController = new ProfileViewController(aActivity);
			viewController.init();
			nav.pushViewController(viewController);
		}
	}

	/**
	 * Every order, server, character and goods value is handed to the vendor chooser unchanged and
	 * set before its init is called.
	 */
	public void topup(Activity aActivity, String aOrderId, String aServerId, String aServerName,
	                  String aCharacterLevel, String aCharacterId, String aCharacterName,
	                  String aGoodsId, String aGoodsName, String aCustomParameters, TopupListener aListener) {
		NavigationController nav = new NavigationController(aActivity);
		mNavigatorList.add(nav);
		ChooseVendorViewController viewController = new ChooseVendorViewController(aActivity);
		viewController.setTopupListener(aListener);
		viewController.setOrderId(aOrderId);
		viewController.setServerId(aServerId);
		viewController.setServerName(aServerName);
		viewController.setCharacterLevel(aCharacterLevel);
		viewController.setCharacterId(aCharacterId);
		viewController.setCharacterName(aCharacterName);
		viewController.setGoodsId(aGoodsId);
		viewController.setGoodsName(aGoodsName);
		viewController.setCustomParameters(aCustomParameters);
		viewController.init();
		nav.pushViewController(viewController);
	}

	/**
	 * Forwards the transaction fields to LogManager in the same order; this class keeps no state
	 * for it.
	 */
	public void logTransaction(Activity aActivity, String aDatetime, String aPaymentGateway,
							   String aCurrency, String aServerId, String aInGameName,
							   String aOrderId, String aTotalAmount) {
		LogManager.getInstance().doLogTransaction(aActivity, aDatetime, aPaymentGateway, aCurrency,
				aServerId, aInGameName, aOrderId, aTotalAmount);
	}

	/**
	 * Push fields are read from aBundle first, then from the launch intent's extras; when extras
	 * exist their values replace the bundle's, with null for any key they lack.
	 */
	public void logPushNotificationOpen(Activity aActivity, Bundle aBundle) {
		ILog.d(TAG, "logPushNotificationOpen. bundle: " + aBundle + ", intent: " + aActivity.getIntent());

		String adsId = null;
		String imageUrl = null;
		String url = null;

		Intent intent = aActivity.getIntent();

		if (aBundle != null) {
			for (String key : aBundle.keySet()) {
				ILog.d(TAG, "key=" + key + ", value=" + aBundle.get(key));
			}

			adsId = aBundle.getString("im");
			imageUrl = aBundle.getString("ia");
			url = aBundle.getString("url");
		}

		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					ILog.d(TAG, "extras: key=" + key + ", value=" + extras.get(key));
				}

				adsId = extras.getString("im");
				imageUrl = extras.getString("ia");
				url = extras.getString("url");
			}
		}

		// A missing or empty ad id or image URL falls back to the last one stored in preferences;
		// the link URL has no fallback.
		if (adsId == null || adsId.isEmpty()) {
			adsId = SharedPreferencesManager.getLastPushAdsId(aActivity.getApplicationContext());
		}

		if (imageUrl == null || imageUrl.isEmpty()) {
			imageUrl = SharedPreferencesManager.getLastPushImageUrl(aActivity.getApplicationContext());
		}

		// The open is logged when at least one of the two is non-empty, so an ad id with no image
		// still logs.
		if ((adsId != null && !adsId.isEmpty()) || (imageUrl != null && !imageUrl.isEmpty())) {
			LogManager.getInstance().doLogPushNotificationOpen(aActivity, adsId, imageUrl);
		}

		if (url != null && !url.isEmpty()) {
			if (!(url.startsWith("http://") || url.startsWith("https://"))) {
				url = "http://" + url;
			}

			// The link opens in whatever app handles ACTION_VIEW for it, after the open has been
			// logged.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			aActivity.startActivity(browserIntent);
		}
	}

	/**
	 * Returns what the newest navigator reports; only with no navigators open does the
	 * ActionManager get the press, and the result is false once it has been destroyed.
	 */
	public boolean onBackPressed() {
		ILog.d(TAG, "onBackPressed");

		boolean onBackPressed;
		if (mNavigatorList.size() > 0) {
			NavigationController top = mNavigatorList.get(mNavigatorList.size() - 1);
			onBackPressed = top.onBackPressed();
		} else {
			onBackPressed = mActionManager != null ? mActionManager.onBackPressed() : false;
		}

		return onBackPressed;
	}

	/**
	 * Must not run after onDestroy, which sets mActionManager to null.
	 */
	public void onConfigurationChanged(Configuration aNewConfig) {
		for (NavigationController nav : mNavigatorList) {
			nav.onConfigurationChanged(aNewConfig);
		}
		mActionManager.onConfigurationChanged(aNewConfig);
	}

	public void onCreate(Activity aActivity, Bundle savedInstanceState) {
		ILog.d(TAG, "onCreate");
		// Only a fresh launch (savedInstanceState null) logs the push: a recreated activity keeps
		// the intent whose push was logged and opened already.
		if (savedInstanceState == null) {
			// The bundle passed here is always null, so only the intent's extras and the stored
			// fallbacks feed the log.
			logPushNotificationOpen(aActivity, savedInstanceState);
		}
	}

	/**
	 * onStart and onStop only forward to AccountManager.
	 */
	public void onStart(Activity aActivity) {
		ILog.d(TAG, "onStart");
		AccountManager.getInstance().onStart(aActivity);
	}

	public void onStop(Activity aActivity) {
		ILog.d(TAG, "onStop");
		AccountManager.getInstance().onStop(aActivity);
	}

	/**
	 * The singleton reference is cleared before the ActionManager is torn down; navigators in
	 * mNavigatorList are left as they are.
	 */
	public void onDestroy() {
		ILog.d(TAG, "onDestroy");

		mSingletonInstance = null;
		if (mActionManager != null) mActionManager.onDestroy();
		mActionManager = null;
	}

	public void onActivityResult(Activity aActivity, int requestCode, int resultCode, Intent data) {
		// Every result goes to AccountManager and to each open navigator before the permission
		// case is checked.
		AccountManager.getInstance().onActivityResult(aActivity, requestCode, resultCode, data);
		for (NavigationController nav : mNavigatorList) {
			nav.onActivityResult(requestCode, resultCode, data);
		}

		// The permission request code is accepted here as well as in onRequestPermissionsResult;
		// either path marks the question answered and retries the parked login.
		if (requestCode == Constants.RC_ASK_PERMISSION) {
			mStoragePermissionAnswered = true;
			login(aActivity, mTempAuthenticationListener);
		}
	}

	public void onRequestPermissionsResult(Activity aActivity, int requestCode, String[] permissions,
	                                       int[] grantResults) {
		ILog.d(TAG, "onRequestPermissionsResult::requestCode: " + requestCode);
		// The permissions and grantResults arrays are not read here.
		if (requestCode == Constants.RC_ASK_PERMISSION) {
			mStoragePermissionAnswered = true;
			login(aActivity, mTempAuthenticationListener);
		}
	}
}
