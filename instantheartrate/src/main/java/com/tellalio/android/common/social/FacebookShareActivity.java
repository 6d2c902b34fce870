/*
 * An Activity that posts one feed story: onCreate reads message, link and name from the launching
 * Intent's extras and starts FacebookShare.share at once, onActivityResult passes login results
 * back to the SDK, and the activity finishes on the post's success, cancel or error while login
 * outcomes are only logged.
 */
package com.tellalio.android.common.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tellalio.android.common.Log;
import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;

public class FacebookShareActivity extends Activity implements FacebookShare.FacebookShareCallback {

	public static final String EXTRA_MESSAGE = "fb_extra_message";
	public static final String EXTRA_LINK = "fb_extra_link";
	public static final String EXTRA_NAME = "fb_extra_name";
	
	private FacebookShare share;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The launching Intent must carry extras; getExtras returns null when it has none.
		Bundle b = getIntent().getExtras();
		
		String message = b.getString(EXTRA_MESSAGE);
		String link = b.getString(EXTRA_LINK);
		String name = b.getString(EXTRA_NAME);
		
		share = new FacebookShare(this);
		
		share.share(message, link, name, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login result to the SDK object, which then calls the listener set in
		// FacebookShare.authorize.
		share.getFacebook().authorizeCallback(requestCode, resultCode, data);
	}
	
	@Override
	public void onLoginSuccess(String accessToken, long token_expires, String email) {
		Log.e("onLoginSuccess()");
	}

	@Override
	public void onLoginCancel() {
		Log.e("onLoginCancel()");
	}

	@Override
	public void onLoginDialogError(DialogError e) {
		Log.e("onLoginDialogError()");
	}

	@Override
	public void onLoginFacebookError(FacebookError e) {
		Log.e("onLoginFacebookError()");
	}

	@Override
	public void onSuccess() {
		Log.e("onSuccess()");
		finish();
	}

	@Override
	public void onCancel() {
		Log.e("onCancel()");
		finish();
	}

	@Override
	public void onError() {
		Log.e("onError()");
		finish();
	}

}
