/*
 * Declares a listener taking a trigger id and a view string.
 */
package com.tellalio.android.common.web;

public interface TellalioWebViewTriggerCallback {	
	void onTrigger(String triggerId, String view);
}
