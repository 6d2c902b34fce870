/*
 * Callbacks through which shared web code reports logout and named triggers, optionally with
 * serialized data, registers a web view and requests login.
 */
package com.tellalio.android.common.util;

import com.tellalio.android.common.web.TellalioWebView;

public interface RegistrationCallback {

    public void informLogout();

    public void informTrigger(String triggerName);

    public void informTrigger(String triggerName, String serialized);

    public void register(TellalioWebView webView);

    public void showLogin();

    public void onTrigger(String triggerName);
}
