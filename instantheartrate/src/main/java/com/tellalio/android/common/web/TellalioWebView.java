/*
 * Extends WebView so that every load, including javascript: URLs, passes through TellalioHeaders
 * before it reaches the engine, and applies JavaScript, cache, storage and user-agent settings at
 * construction. standardInit, or the two enable methods, creates the chrome client and the view
 * client. The callback and registration callback are kept here and forwarded to the view client
 * whenever it exists, so they may be set before or after it. The view also turns the back key into
 * history navigation and reports when scrolling nears the bottom.
 */
package com.tellalio.android.common.web;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tellalio.android.common.Log;
import com.tellalio.android.common.util.RegistrationCallback;

import java.io.File;

import org.apache.http.NameValuePair;

public class TellalioWebView extends WebView {
	private static final String	LOG_TAG				= "TellalioWebView";
	private String				logTag				= LOG_TAG;
	private boolean				handleBack			= true;
	private RegistrationCallback	registrationCallback;
	private TellalioWebViewClientCallback	callback;
	private boolean enableCache=true;
	private TellalioWebViewClient webViewClient;
	private TellalioWebChromeClient webChromeClient;
	
	public TellalioWebView(Context context) {
		super(context);
		init();

	}

	public TellalioWebView(Context context, AttributeSet set) {
		super(context, set);
		init();
	}

	public TellalioWebView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		init();
	}

	/**
	 * Changes and returns the same settings object. With caching on, app cache and database
	 * storage both point at the context's cache directory, which is created first if missing. With
	 * caching off, app cache and DOM storage are switched off. A null settings object is only
	 * logged and returned.
	 */
	public static WebSettings populateSettings(WebSettings s, Context context, boolean enableCache) {
		if (s == null)
			Log.e(LOG_TAG, "Could not retreive the settings");
		else {
			s.setJavaScriptEnabled(true);
			s.setJavaScriptCanOpenWindowsAutomatically(true);
			if (enableCache) {


				File dir = new File(context.getCacheDir().getAbsolutePath());
				Log.i(LOG_TAG, dir.getAbsolutePath());
				if (!dir.exists()) {
					Log.i(LOG_TAG,
							"Creating cache dir! "
									+ (dir.mkdir() ? "Success" : "Failed"));
				}
				s.setAppCacheEnabled(true);
				s.setAppCachePath(dir.getAbsolutePath());
				s.setDomStorageEnabled(true);
				s.setDatabaseEnabled(true);
				s.setDatabasePath(dir.getAbsolutePath());
			} else {
				s.setAppCacheEnabled(false);
				s.setDomStorageEnabled(false);
			}
			s.setSavePassword(false);
			s.setSupportZoom(false);
					s.setGeolocationEnabled(true);
		}
		return s;
	}

	public void enableWebChromeClient() {
			// The chrome client receives the callback held at this moment; a later setCallback
			// updates only the view client.
			webChromeClient = new TellalioWebChromeClient(callback);
			setWebChromeClient(webChromeClient); 
		
	}
	public void enableWebViewClient(Activity act) {

		webViewClient = new TellalioWebViewClient(act);
		if (callback!=null)
			webViewClient.setCallback(callback);
		webViewClient.setRegistrationCallback(registrationCallback);
		setWebViewClient(webViewClient);
	}

	/**
	 * Needs enableWebViewClient first and a non-null command starting with "javascript:". The
	 * command is queued and loaded at the client's next onPageFinished.
	 */
	public boolean execAfterFinished(String jsCommand) {
		if (webViewClient == null) {
			Log.e(logTag, "execAfterFinished needs the web view client!");
			return false;
		} else if (jsCommand.startsWith(TellalioWebViewClient.COM_JAVASCR)) {
			webViewClient.executeAfterFinished(jsCommand);
			return true;
		} else {
			Log.e(logTag, "Ony JS calls are supported by execAfterFinished!");
			return false;
		}
	}

	/**
	 * Same rules as execAfterFinished, but the command is loaded at the next onPageStarted.
	 */
	public boolean execBeforeStarted(String jsCommand) {
		if (webViewClient == null) {
			Log.e(logTag, "execBeforeStarted needs the web view client!");
			return false;
		} else if (jsCommand.startsWith(TellalioWebViewClient.COM_JAVASCR)) {
			webViewClient.executeBeforeStarted(jsCommand);
			return true;
		} else {
			Log.e(logTag, "Ony JS calls are supported by execBeforeStarted!");
			return false;
		}
	}

	public String executeJavascript(String objectName, String def) {
		// Clearing the result first keeps a value left from an earlier query from being returned.
		// objectName is inserted unquoted, so the page evaluates it as an expression. getResult
		// then waits up to one second, and def is returned if nothing arrives or the wait is
		// interrupted.
		webViewClient.getMediator().result = null;
		loadUrl(String.format("javascript:%s.returnVarValue(%s)",
				TellalioWebViewClient.JSMediator.CALLBACK_NAME, objectName));
		try {
			String ret = webViewClient.getMediator().getResult();
			return (ret != null) ? ret : def;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return def;
	}

	public TellalioWebViewClient getTellalioWebViewClient() {
		return this.webViewClient;
	}

	private void init() {
		// If applying settings throws, init is run again 200 ms later on a Handler, while the rest
		// of this method still runs now.
		try {
			populateSettings(getSettings(), getContext(), enableCache); 
		} catch (Exception e) {
			e.printStackTrace();
			try {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						init();

					}
				}, 200);
			} catch (Exception ex) {
				e.printStackTrace();

			}
		}

		setHorizontalScrollBarEnabled(true);
		setVerticalScrollBarEnabled(true);
		if (getSettings() != null) {
			getSettings().setUserAgentString(
					getSettings().getUserAgentString() + "(TellalioWebView)");
		}

		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
	}

	@Override
	public void loadUrl(String url) {
		Log.d(logTag, "Loading URL: %s", url);
		// URLs built by this class and by its client also pass through attach here.
		super.loadUrl(TellalioHeaders.get(getContext()).attach(url));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only when handling is on and there is history; otherwise
		// default handling applies.
		if (handleBack && (keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private long lastPageEnd = 0;
	private int pageEndDelay = 1000;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Fires once the top edge passes 98% of the content height (a height of 2000 gives 1960),
		// and at most once per pageEndDelay of 1000 ms, tracked through lastPageEnd.
		if (t > getContentHeight() * .98 && callback != null
				&& System.currentTimeMillis() > lastPageEnd + pageEndDelay) {
			lastPageEnd = System.currentTimeMillis();
			callback.onPageEnd();
		}

	}

	public void setCacheEnabled(boolean b) {
		this.enableCache = b;
		populateSettings(getSettings(),getContext(), this.enableCache);
	}

	public void setCallback(TellalioWebViewClientCallback callback) {
		this.callback = callback;
		if (webViewClient!=null){
			webViewClient.setCallback(callback);
		}
		
	}

	public void setHandleBack(boolean handleBack) {
		this.handleBack = handleBack;

	}

	public void setParentLogTag(String logTag) {
		// A null tag restores the default. "Main" gives "TellalioWebView.Main" here, while the
		// client gets the bare "Main" and adds its own prefix.
		if (logTag == null)
			this.logTag = LOG_TAG;
		else {
			this.logTag = LOG_TAG + "." + logTag;
			if(webViewClient!=null){
				webViewClient.setLogTag(logTag);
			}
		}
	}


	public void setRegistrationCallback(RegistrationCallback listener) { 
		this.registrationCallback = listener;
		if (registrationCallback != null) {
			// The listener is handed this view at once; a null listener only clears this field.
			registrationCallback.register(this);
			if (webViewClient != null)
				webViewClient.setRegistrationCallback(registrationCallback);
		}

	}
	public void standardInit(Activity act, String parentLogTag) {
		if (parentLogTag!=null)setParentLogTag(parentLogTag);
		enableWebChromeClient();
		enableWebViewClient(act);
		
	  }

	/**
	 * Wrapper method. Posts the loading to the view's own thread.
	 */
	public void threadLoad(final String url) {
		Log.v(logTag, url);
		// post queues the load on the view's UI thread, so it can be called from other threads.
		post(new Runnable() {

			@Override
			public void run() {
				Log.d(">ThreadedUrlLoader<",
						"Loading url on the view's thread. Expeliarmus!");
				loadUrl(url);
			}
		});
	}

	public void trigger(NameValuePair nameValuePair) {
		if (nameValuePair != null) {
			// Name and value go inside double quotes unescaped: "ready" and "1" load
			// javascript:$(window).trigger("ready", "1"), which relies on the page defining $.
			loadUrl(String.format("javascript:$(window).trigger(\"%s\", \"%s\")",
					nameValuePair.getName(), nameValuePair.getValue()));
		}
	}

}
