/*
 * Events reported by the web view and its client: page start, finish and end of scroll, load
 * errors, return: values, tellalio: commands and share requests, plus a progress value.
 */
package com.tellalio.android.common.web;

import android.webkit.WebView;

public interface TellalioWebViewClientCallback {

	void onTellalioCommand(WebView webView, String[] commands);

	void onError(int errorCode, String description, String failingUrl);

	void onPageEnd();

	void onPageFinished(WebView webView, String url);

	void onPageStarted(WebView webView, String url);

	void onProgress(int i);

	void onReturn(String url);

	public void onShareRequested();
}
