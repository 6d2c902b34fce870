/*
 * Hosts the heart-rate result page in a web view and passes results, scale and device data into
 * it. The constructor starts the offline bundle download, picks a downloaded page or the server
 * page, and loads it. The inner callback pushes the stored heartRate and a width-based scale into
 * each finished page, and hands commands and share requests on to appCallback. load() and
 * setMarginTop() feed values in later, through a JavaScript call, a metadata cookie and top
 * padding. The activity's preferences hold the previous heart rate.
 */
package com.tellalio.instantheartrate.social;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.tellalio.android.common.web.TellalioWebView;
import com.tellalio.android.common.web.TellalioWebViewClientCallback;
import com.tellalio.instantheartrate.AppParams;
import com.tellalio.instantheartrate.R;
import com.tellalio.instantheartrate.Utils;
import com.tellalio.instantheartrate.util.Cookie;
import com.tellalio.android.common.Log;
import com.tellalio.android.common.util.OfflineDownloader;

import java.io.File;

public class ResultWebView extends TellalioWebView {

    private static final String LOG_TAG = "ResultWebView";

    /**
     * Static, so each new instance overwrites it for all of them; setCookie() keys the cookie on
     * it.
     */
    private static String url;
    public static String cache_url;

    private ViewGroup mainView;

    private Activity act;

    /**
     * Root of the unpacked offline bundles on external storage; the downloader and
     * latestVersionPath() both use it.
     */
    private String extractLocation = new File(Environment.getExternalStorageDirectory(), "/IHROfflineData").getAbsolutePath();

    private CookieSyncManager cookieSyncManager;

    /** The app's callback, which also gets the page's commands and share requests. */
    private TellalioWebViewClientCallback appCallback;

    /**
     * Wired in through setCallback() in the constructor; every event the page raises arrives here
     * first.
     */
    private TellalioWebViewClientCallback callback = new TellalioWebViewClientCallback() {

        @Override
        public void onPageEnd() {
            // Fires a jQuery "pullbottom" event on the page's window when it reports its end.
            loadUrl("javascript:$(window).trigger(\"pullbottom\");");
            Log.e(">>> PAGE END >>>","NOW");
        }
        @Override
        public void onPageStarted(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            Log.i(LOG_TAG, "onPageFinished: %s", url);

            // Sends heartRate, which is 0 until load() runs; any later page load gets the latest
            // value again.
            String js = String.format("javascript:setValue(%s)", heartRate);
            loadUrl(js);
            int baseWidth = Utils.dp2px(290);
            int viewWidth = view.getWidth();
            // For example, if the view is 580 px wide and dp2px(290) returns 580, scale is 1.0; a
            // view twice that wide gives 2.0.
            float scale = (float) viewWidth / baseWidth;
            js = String.format("javascript:setScale(%s)", scale);
            Log.i(LOG_TAG, js);
            loadUrl(js);
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onTellalioCommand(WebView webView, String[] params) {
            Log.i(LOG_TAG, "Received Tellalio Command:");
            for (String element : params) {
                Log.i(LOG_TAG, " -> %s", element);
            }
            // The app callback is optional; commands are only logged when none is set.
            if (appCallback != null)
                appCallback.onTellalioCommand(webView, params);
        }

        @Override
        public void onReturn(String jsFunction) {
            Log.i(LOG_TAG, "onJavaScriptFunctionReturned: %s", jsFunction);
            // The page returns a script URL, and it runs in this same view.
            loadUrl(jsFunction);
        }

        @Override
        public void onShareRequested() {
            if (appCallback != null)
                appCallback.onShareRequested();
        }
    };

    public void setAppCallback(TellalioWebViewClientCallback appCallback) {
        this.appCallback = appCallback;
    }

    public ResultWebView(Activity activity, ViewGroup mainView) {
        super(activity);
        this.mainView = mainView;

        String local = "http://dev.backend.example/appsupport/%s/%s/html5bundle_%s.zip";
        String update = "http://dev.backend.example/appsupport/%s/%s/settings";
        OfflineDownloader.magic(local, update, extractLocation);

        // Both addresses are built from the app package, so each app package gets its own pages.
        url = String.format("http://backend.example/mobileui/app/%s/result.jsp", AppParams.appPackage);
        cache_url = String.format("http://latest.backend.example/mobileui/app/%s/loader.jsp", AppParams.appPackage);

        act = activity;
        // Created before any setCookie() call, since setCookie() syncs through it.
        cookieSyncManager = CookieSyncManager.createInstance(activity);

        // Enable cache
        setCacheEnabled(true);

        // Enable Client & Chrome
        super.enableWebViewClient(activity);
        super.enableWebChromeClient();

        // Set the activity's callback
        setCallback(callback);

        setParentLogTag(LOG_TAG);
        // Lets the web view client handle windows tagged with RegistrationWebView.
        getTellalioWebViewClient().enableWindowTag(RegistrationWebView.class);

        // Find file path
        String extractedUrl = OfflineDownloader.latestVersionPath(local, extractLocation);
        // With a downloaded bundle, the timeline page inside its folder is loaded from disk.
        if (extractedUrl != null) {
        	extractedUrl = "file://" + extractedUrl + "/mobileui/app/com.tellalio.instantheartrate.full/timeline.html";
        } else {
        	String fullPackage = "com.tellalio.instantheartrate.full";
        	extractedUrl = String.format("file:///android_asset/html5bundle/timeline.html", fullPackage);
        	// No bundle ships in the assets, so without a downloaded one the page comes from the server.
        	extractedUrl = "http://backend.example/api/checkins/mobileui";
        }
        loadUrl(extractedUrl);
    }

    /** Previous HR related methods */
    public static final String PREF_PREVIOUS_HEART_RATE = "prevHeartRate";

    public int getPreviousHeartRate() {
        // Returns -1 when no previous value has been stored.
        return act.getPreferences(Context.MODE_PRIVATE).getInt(PREF_PREVIOUS_HEART_RATE, -1);
    }

    public void setPreviousHeartRate(int prevHeartRate) {
        // commit() writes to disk synchronously before returning.
        act.getPreferences(Context.MODE_PRIVATE).edit().putInt(PREF_PREVIOUS_HEART_RATE, prevHeartRate).commit();
    }


    private int heartRate;
    private int marginTop;

    public void animateIn() {
        Log.i(LOG_TAG, "Animation started");
        Animation animation = AnimationUtils.loadAnimation(act, R.anim.result_web_view);
        startAnimation(animation);
    }

    /**
     * Stores hr first so a page that finishes loading after this call still receives it in
     * onPageFinished.
     */
    public void load(int marginTop, int hr, boolean animate) {
        this.heartRate = hr;

        requestFocus();
        setMarginTop(marginTop);
        String js = String.format("javascript:setValue(%s)", hr);
        loadUrl(js);

        if (animate)
            animateIn();
    }

    /**
     * Packs device, OS, client and layout data into a single "metadata" cookie for the result
     * page's address, then syncs it to storage.
     */
    public void setCookie(int marginTop) {
        Cookie cookie = new Cookie(url, "metadata");
        cookie.addValue("device", Build.DEVICE)
              .addValue("manufacturer", Build.MANUFACTURER)
              .addValue("model", Build.MODEL)
              .addValue("os_version", Build.VERSION.RELEASE)
              .addValue("marginTop", marginTop)
              .addValue("client_version", AppParams.version)
              .addValue("client_id", act.getPackageName())
              .addValue("device_uuid", AppParams.deviceId);
        CookieManager.getInstance().setCookie(cookie.getUrl(), cookie.toString());
        cookieSyncManager.sync();
    }

    /**
     * The cookie is only rewritten when the margin changes; the field starts at 0, so a first call
     * with 0 sets no cookie. The padding is applied on every call.
     */
    public void setMarginTop(int marginTop) {
        if (marginTop != this.marginTop) {
            this.marginTop = marginTop;
            setCookie(marginTop);
        }

        int paddingTop = marginTop;

        this.setPadding(0, paddingTop, 0, 0);
        android.util.Log.e(">>> margin", "top :: " + this.getPaddingTop());
    }
}
