/*
 * Hosts a web payment page in a RoundedWebView inside a frame that has a close button. init
 * inflates the layout, configures the WebView and loads mUrl, so setUrl must be called first. Its
 * WebViewClient sends links that match app schemes, store or messaging patterns, or
 * "?target=external" to other apps through ACTION_VIEW. Its WebChromeClient drives the progress
 * bar and opens a system content chooser for file inputs. The chooser result returns through
 * onActivityResult under RC_FILECHOOSER and goes to the pending callback for the running API
 * level, which is then cleared. A back press tears the WebView down through destroyWebView.
 */
package com.garvitia.android.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garvitia.android.R;
import com.garvitia.android.common.Constants;
import com.garvitia.android.common.ILog;

public class WebViewViewController extends ViewController{

    /**
     * Log tag for this controller's ILog.d calls.
     */
    private final String TAG = "Indo.WVVC";

    /**
     * Set in init and set to null by destroyWebView, so nothing may touch it after a back press
     * unless init runs again.
     */
    private RoundedWebView mWebView;
    private WebSettings mWebSettings;
    private ProgressBar mProgressBar;
    /**
     * Loaded once, at the end of init.
     */
    private String mUrl;
    /**
     * mUploadMessage serves the single-Uri file chooser callbacks, and mFilePathCallback serves
     * the array form used on API 21 and above.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Holds at most one pending request; onShowFileChooser first answers an older one with null,
     * then replaces it.
     */
    private ValueCallback<Uri []> mFilePathCallback;

    public WebViewViewController(Activity aActivity) {
        super(aActivity);
    }

    public void setUrl(String aUrl) {
        mUrl = aUrl;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void init() {
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.web_view_layout, null);

        ImageButton closeButton = mView.findViewById(R.id.x_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // This controller can be initialised before a navigation controller is set, in
                // which case the close button does nothing.
                if (mNavigation != null)
                    mNavigation.popViewController();
            }
        });

        mWebView = mView.findViewById(R.id.web_view);
        mProgressBar = mView.findViewById(R.id.progress_bar);

        mWebSettings = mWebView.getSettings();
        // The payment pages need JavaScript, hence the SetJavaScriptEnabled lint suppression on
        // init.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setSupportZoom(true);
        // Pages cannot read local files through file: URLs; uploads go only through the chooser
        // callbacks below.
        mWebSettings.setAllowFileAccess(false);

        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // On API 21 and above, HTTP content inside an HTTPS page is blocked and a hardware layer
        // is used; API 19–20 get only the hardware layer, and older versions render in software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ILog.d(TAG, "page started: " + url);
                super.onPageStarted(view, url, favicon);

                // Shown at every page start and hidden again in onProgressChanged when progress
                // reaches 100.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String aUrl) {
                ILog.d(TAG, "redirecting to: " + aUrl);
                // Returning true stops the WebView from loading the URL itself, because another
                // app has taken it.
                return handleUri(aUrl);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The page stays on screen; the error is reported only by a short toast.
                Toast.makeText(mActivity.getApplicationContext(), "Failed loading app!", Toast.LENGTH_SHORT).show();
            }

            boolean handleUri(final String aUrl) {
                // Matches substrings anywhere in the URL, not only the scheme, so an https URL
                // whose path contains "youtube" or "play.google" is also sent out.
                if (aUrl.contains("market://")
                        || aUrl.contains("mailto:")
                        || aUrl.contains("play.google")
                        || aUrl.contains("tel:")
                        || aUrl.contains("vid:")
                        || aUrl.contains("youtube")
                        || aUrl.contains("sms:")
                        || aUrl.contains("whatsapp:")
                        || aUrl.contains("fb-messenger:")
                        || aUrl.contains("gojek:")
                        || aUrl.contains("instagram:")
                        || aUrl.contains("?target=external")) {

                    // Only the marker text is removed; for example, a URL ending in
                    // "/pay?target=external" is opened as ".../pay".
                    String uri = aUrl.replace("?target=external", "");

                    // If no app on the device can handle the resulting URI, the WebView is left to
                    // load the link itself.
                    try {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                    } catch (ActivityNotFoundException e) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100, so the bar is hidden only once the page has fully
                // loaded.
                mProgressBar.setProgress(newProgress);

                if (newProgress == 100)
                    mProgressBar.setVisibility(View.GONE);
            }

            // This overload and the two below are not overrides of the public API; older WebView
            // builds look them up by signature, and all three accept images only.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                ILog.d(TAG, "openFileChooser magic method");

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                // All chooser paths use request code RC_FILECHOOSER, which onActivityResult matches on.
                mActivity.startActivityForResult(Intent.createChooser(i,"File Chooser"), Constants.RC_FILECHOOSER);

            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                ILog.d(TAG, "openFileChooser 3.0+");

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mActivity.startActivityForResult(Intent.createChooser(i,"File Browser"), Constants.RC_FILECHOOSER);
            }

            //For Android 4.1
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
                ILog.d(TAG, "openFileChooser 4.1");

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mActivity.startActivityForResult(Intent.createChooser(i,"File Chooser"), Constants.RC_FILECHOOSER);

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                ILog.d(TAG, "onShowFileChooser 5.0+");

                if(mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");
                // No extra initial intents are offered, so the chooser lists only apps that handle
                // GET_CONTENT.
                Intent[] intentArray = new Intent[0];
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                mActivity.startActivityForResult(chooserIntent, Constants.RC_FILECHOOSER);
                return true;
            }

            boolean handleUri(final String aUrl) {
                if (aUrl.contains("market://")
                        || aUrl.contains("mailto:")
                        || aUrl.contains("play.google")
                        || aUrl.contains("tel:")
                        || aUrl.contains("vid:")
                        || aUrl.contains("youtube")
                        || aUrl.contains("sms:")
                        || aUrl.contains("whatsapp:")
                        || aUrl.contains("fb-messenger:")
                        || aUrl.contains("gojek:")
                        || aUrl.contains("instagram:")
                        || aUrl.contains("?target=external")) {

                    String uri = aUrl.replace("?target=external", "");

                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                    return true;
                }
                return false;
            }
        });

        // resumeTimers acts on WebView timers for the whole process, so timers paused elsewhere
        // are started again here.
        mWebView.resumeTimers();
        mWebView.loadUrl(mUrl);

        resize();
    }

    private void resize() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        resize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes are ignored here.
        if (requestCode == Constants.RC_FILECHOOSER) {
            // Picks the same API split that decided which callback was stored, onShowFileChooser
            // from API 21 and openFileChooser below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // null tells the page the pick was cancelled or returned no data.
                Uri[] results = null;
                //Check if response is positive
                if (resultCode == Activity.RESULT_OK) {
                    // On success with no pending callback there is nothing to resolve. On cancel,
                    // mFilePathCallback still gets null, so it must not be null at that point.
                    if (mFilePathCallback == null) {
                        return;
                    }
                    // Only getDataString is read, so at most one Uri is returned even if several
                    // were picked.
                    if (intent != null) {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }

                ILog.d(TAG, "results: " + results);

                mFilePathCallback.onReceiveValue(results);
                // Cleared so that the next onShowFileChooser does not answer this request a second
                // time.
                mFilePathCallback = null;
            } else {
                // Below API 21 a cancel or a missing intent still delivers null, which releases
                // the page's file input.
                if (mUploadMessage != null) {
                    Uri result = null;
                    if (intent != null && resultCode == Activity.RESULT_OK) {
                        result = intent.getData();
                    }

                    ILog.d(TAG, "results: " + result);

                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // The base handling runs first, then the WebView is torn down, and true marks the back
        // press as consumed.
        super.onBackPressed();
        destroyWebView();
        return true;
    }

    /**
     * Removes the WebView from mView before destroying it, then clears history and cache, blanks
     * the page and pauses it.
     */
    public void destroyWebView() {
        mView.removeAllViews();
        // kill webview
        mWebView.clearHistory();
        mWebView.clearCache(true);

        // Loading about:blank replaces the payment page, so its scripts stop running before the
        // pause.
        mWebView.loadUrl("about:blank");
        mWebView.onPause();
        mWebView.removeAllViews();
        mWebView.destroyDrawingCache();

        // destroy is called only on API 17 and above; older versions keep just the cleared and
        // paused WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            mWebView.destroy();

        // Null out the reference so that it is not reused.
        mWebView = null;
    }
}
