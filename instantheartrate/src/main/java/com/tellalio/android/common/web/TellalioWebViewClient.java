/*
 * Drives page loads for a WebView. JavaScript queued for before a load runs at onPageStarted, and
 * JavaScript queued for after runs at onPageFinished. The JSMediator bridge is added or removed as
 * each resource loads, depending on the page's address. onReceivedError sets loadingError, which
 * onPageFinished reads and clears, optionally hiding the view and holding back the queued calls
 * until a load finishes cleanly. shouldOverrideUrlLoading sends return:, window:/open:, tellalio:
 * and openUrl: links to the callback, the activity, the registration callback or system intents.
 */
package com.tellalio.android.common.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalio.android.common.Log;
import com.tellalio.android.common.social.ShareActivity;
import com.tellalio.android.common.util.RegistrationCallback;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class TellalioWebViewClient extends WebViewClient {

	/**
	 * Hands a value from page JavaScript back to a waiting Java thread. getResult waits on lock
	 * for up to 1000 ms and then reads result, so callers must clear result first. If the page
	 * answers before the wait starts, the notification is missed and the value comes back after
	 * the full second.
	 */
	class JSMediator {
		public static final String CALLBACK_NAME = "JSMediator";
		String result;
		Object lock = new Object();

		public String getResult() throws InterruptedException {
			synchronized (lock) {
				lock.wait(1000);
			}
			return result;
		}

		public void returnVarValue(String js_result) {
			synchronized (lock) {
				result = js_result;
				lock.notifyAll();
			}
		}
	}

	private static final String LOG_TAG = "TellalioWebViewClient";
	public static final String COM_RETURN = "return:";
	public static final String COM_WINDOW = "window:";
	public static final String COM_OPEN = "open:";
	public static final String COM_OPENURL = "openUrl:";
	public static final String COM_TELLALIO = "tellalio:";
	public static final String COM_JAVASCR = "javascript:";
	public static final int REQUEST_SHARE = 7000;
	private Activity activity;
	private TellalioWebViewClientCallback callback;
	private JSMediator jsMediator = new JSMediator();
	private String logTag = LOG_TAG;
	private boolean loadingError = false;
	private boolean logging = false;
	boolean hideOnError = false;
	private ArrayList<String> delayedJSCalls = new ArrayList<String>(5);
	private ArrayList<String> priorityJSCalls = new ArrayList<String>(2);
	/**
	 * Maps a URL fragment to a local file path; addLocalOverride takes the file first and the
	 * fragment second.
	 */
	private HashMap<String, String> localOverride = new HashMap<String, String>();
	/**
	 * Activity started for window: and open: links, with the target in the "url" extra.
	 */
	private Class<?> windowHandlerClass;
	private RegistrationCallback registrationCallback;

	public TellalioWebViewClient(Activity activity) {
		this.activity = activity;
	}

	public TellalioWebViewClient(Activity activity,
			TellalioWebViewClientCallback listener) {
		this(activity);
		setCallback(listener);

	}

	public void addLocalOverride(String fileToLoad, String piecetoMatch) {
		localOverride.put(piecetoMatch, fileToLoad);

	}

	public void enableLogging(boolean val) {
		this.logging = val;
	}

	public void enableWindowTag(Class windowHandlerClass) {
		this.windowHandlerClass = windowHandlerClass;

	}

	public void executeAfterFinished(String jsCommand) {
		delayedJSCalls.add(jsCommand);
	}

	public void executeBeforeStarted(String jsCommand) {
		priorityJSCalls.add(jsCommand);
	}

	public JSMediator getMediator() {
		return jsMediator;
	}

	public void hideOnError(boolean hideOnError) {
		this.hideOnError = hideOnError;

	}

	@Override
	public void onLoadResource(WebView view, String url) {
		if (logging)
			Log.d(logTag, "onLoadResource()");
		// The bridge is offered only to the app's own files and to trusted hosts over https.
		Uri page = Uri.parse(String.valueOf(view.getUrl()));
		// && binds tighter than ||, so any file: page gets the bridge, while an https: page needs
		// a host that isTrusted accepts. The check uses the page URL, not the resource URL.
		// String.valueOf turns a null page URL into "null", which matches neither case.
		if ("file".equals(page.getScheme()) || "https".equals(page.getScheme()) && page.getHost() != null
				&& TellalioHeaders.get(view.getContext()).isTrusted(page.getHost()))
			view.addJavascriptInterface(jsMediator, JSMediator.CALLBACK_NAME);
		else
			view.removeJavascriptInterface(JSMediator.CALLBACK_NAME);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Cookies are synced on every finished page, before any error handling.
		CookieSyncManager.getInstance().sync();
		if (hideOnError) {
			// After an error the view is hidden and the flag is reset, but the delayed calls stay
			// queued for the next page that finishes without error.
			if (loadingError) {
				view.setVisibility(View.INVISIBLE);
				loadingError = false;

			} else {
				view.setVisibility(View.VISIBLE);

				for (String command : delayedJSCalls) {
					view.loadUrl(command);
					Log.d(">>> JS INJECT");
				}
				delayedJSCalls.clear();
				view.requestFocus();
			}

		} else {
			// Without hideOnError, an error only clears the flag, and the queue is flushed anyway.
			loadingError = false;
			for (String command : delayedJSCalls) {
				view.loadUrl(command);
				Log.d(">>> JS INJECT");
			}
			delayedJSCalls.clear();
			view.requestFocus();
		}
		if (jsMediator == null)
			jsMediator = new JSMediator();
		if (logging)
			Log.i(">>>> JS VAR LOADING", "Interface added!!");
		if (callback != null)
			callback.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Priority calls are loaded once, at the start of the next page, and then dropped.
		for (String command : priorityJSCalls) {
			view.loadUrl(command);
		}
		priorityJSCalls.clear();
		if (callback != null)
			callback.onPageStarted(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (logging) {
			Log.e(logTag, "Error");
			Log.e(logTag, "Error code  : " + errorCode);
			Log.e(logTag, "Description : " + description);
			Log.e(logTag, "Failing url : " + failingUrl);
		}
		// Consumed and reset by the next onPageFinished.
		loadingError = true;
		if (callback != null)
			callback.onError(errorCode, description, failingUrl);
	}

	public void setCallback(TellalioWebViewClientCallback listener) {
		this.callback = listener;
	}

	public void setLogTag(String logTag) {
		// "Main" gives "TellalioWebViewClient.Main".
		this.logTag = LOG_TAG + "." + logTag;
	}

	public void setRegistrationCallback(RegistrationCallback listener) {
		this.registrationCallback = listener;
	}

	/**
	 * Performs processing of the most frequent cases.
	 **/
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true means the link was handled here; false lets the WebView load it itself.
		if (logging)
			Log.v(logTag, url);

		if (!(view instanceof TellalioWebView)) {
			Log.e(LOG_TAG,
					"Please, provide an TellalioWebView instance as the View parameter!");
		}
		for (String s : localOverride.keySet()) {
			if (url.contains(s)) {
				view.loadUrl(localOverride.get(s).startsWith("file:///") ? localOverride
						.get(s) : "file:///" + localOverride.get(s));
				return true;
			}
		}
		// Runs for every link not caught by a local override, before the scheme is examined.
		view.loadUrl("javascript:tellalio.exec.confirmLastCommand()");
		if (url.startsWith("http://") || url.startsWith("https://")) {
			if (logging)
				Log.v(logTag, "Normal URL");
			// Store links open through an intent and finish the activity. Other http and https
			// links return false and load in place.
			if (url.contains("market.android.com")) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				activity.startActivity(intent);
				activity.finish();

				return true;
			}

		} else {

			if (url.startsWith("return:")) {
				if (logging)
					Log.v(logTag, "Return URL");
				// replace removes every "return:", not only the prefix. "return:finish" finishes
				// the activity, and any other value goes to onReturn.
				String retValue = url.replace("return:", "");

				if (!retValue.equals("finish")) {
					if (callback != null)
						callback.onReturn(retValue);

				} else {
					activity.finish();

				}
				return true;
			} else {
				if (url.startsWith("window:") || url.startsWith("open:")) {
					if (logging)
						Log.v(logTag, "Window URL");
					URL toOpen;
					try {
						String killMe = url.startsWith("window:") ? "window:"
								: "open:";
						toOpen = new URL(url.replace(killMe, ""));
					} catch (Exception e) {
						e.printStackTrace();
						try {
							// relative target: resolve against the current page's host
							URL fromParent = new URL(view.getUrl());
							toOpen = new URL(fromParent.getProtocol(),
									fromParent.getHost(), fromParent.getPort(),
									url.substring(url.indexOf(':') + 1));
						} catch (Exception ex) {
							ex.printStackTrace();
							return false;
						}

					}
					try {
						// Without a window handler class, or if starting it throws, the link is
						// reported as unhandled.
						if (windowHandlerClass != null) {
							Intent webIntent = new Intent(view.getContext(),
									windowHandlerClass);
							webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							webIntent.putExtra("url", toOpen.toString());
							view.getContext().startActivity(webIntent);
							return true;
						} else
							Log.e("No window handler defined");
					} catch (Exception e) {
						Log.e(LOG_TAG,
								"There was a problem processing a window: url");
					}
					return false;
				} else {
					if (url.startsWith("tellalio:")) {
						// some command for us
						url = url.replace("tellalio:", "");
						String[] commands = url.split(":");
						if (logging)
							Log.v(logTag, "Azimio commands count: %s",
									commands.length);
						// After a share request, control still falls through to the trigger check
						// and onTellalioCommand below.
						if (commands.length == 2
								&& commands[0].equals("share")) {
							// Share activity
							Intent intent = new Intent(activity,
									ShareActivity.class);
							intent.putExtra("message_general",
									Uri.decode(commands[1]));
							if (logging)
								Log.d("JSON", Uri.decode(commands[1]));
							try {
								if (callback != null)
									callback.onShareRequested();
								activity.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Log.e(logTag,
										"You need to add ShareActivity to the manifest file");
							}

						} else if ((commands.length >= 3)
								&& commands[0].equals("open")) {
							shouldOverrideUrlLoading(view, COM_OPEN
									+ commands[1] + ":" + commands[2]);
							return true;
						}
						// "trigger:id" passes id to the registration callback; other commands are
						// only logged.
						if (registrationCallback != null
								&& commands.length > 1
								&& commands[0].equals("trigger")) {
							if (logging)
								Log.d(">> trigger", commands[1]);
							registrationCallback.onTrigger(commands[1]);
						} else {
							if (logging) {
								Log.d(">> registrationCallback: ",
										(registrationCallback == null ? "NULL"
												: "DEFINED"));
								Log.d(">> commands length:      ",
										String.valueOf(commands.length));
								for (int i = 0; i < commands.length; i++)
									Log.d(">> commands:             >> ",
											"[%s] : %s", i, commands[i]);
							}
						}
						// Reached by every tellalio: command except an open with three or more
						// parts, and the command counts as handled.
						if (callback != null)
							callback.onTellalioCommand(view, commands);
						return true;
					} else {
						if (url.startsWith("openUrl:")) {
							url = url.replace("openUrl:", "");

							if (logging)
								Log.v(logTag,
										"Loading an URL in the system browser: %s",
										url);
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							view.getContext().startActivity(intent);
							return true;
						} else {
							try {
								if (logging)
									Log.v(logTag, "Unknown URL");
								// Any other scheme goes to whichever app handles it. If none does,
								// startActivity throws and the method returns false.
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								view.getContext().startActivity(intent);
								return true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

		}
		return false;
	}

}
