/*
 * Stand-in for the old Facebook Android SDK (sign-in service that can't be had): an error of a
 * Facebook dialog.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
