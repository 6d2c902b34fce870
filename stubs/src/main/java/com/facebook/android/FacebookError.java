/*
 * Stand-in for the old Facebook Android SDK (sign-in service that can't be had): an error that
 * Facebook reported.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
