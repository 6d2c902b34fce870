/*
 * WebView chrome hooks that send page console output and alert text to the app log and forward
 * page-load progress to an optional callback.
 */
package com.tellalio.android.common.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class TellalioWebChromeClient extends WebChromeClient {

    private static final String LOG_TAG = "TellalioWebChromeClient";

    private TellalioWebViewClientCallback callback;

    public TellalioWebChromeClient(final TellalioWebViewClientCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onConsoleMessage(final ConsoleMessage cm) {
        com.tellalio.android.common.Log.i(
                "JSConsone >> ",
                cm.sourceId() + "-" + cm.lineNumber() + " : "
                        + cm.message());
        // Returning true marks the console message as handled by this client.
        return true;
    }

    @Override
    public boolean onJsAlert(final WebView view, final String url, final String message,
                             final JsResult result) {
        com.tellalio.android.common.Log.d(LOG_TAG, message);
        // The alert text goes only to the debug log, and the JsResult is confirmed here before
        // returning.
        result.confirm();
        return false;
    }

    @Override
    public void onProgressChanged(final WebView view, final int newProgress) {
        // Progress is dropped when no callback was given.
        if (this.callback != null) {
            this.callback.onProgress(newProgress);
        }
    }
}
