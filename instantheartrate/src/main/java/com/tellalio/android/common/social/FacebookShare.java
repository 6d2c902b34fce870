/*
 * Wraps a Facebook SDK object for logging in and posting feed stories, keeping the access token
 * and its expiry in a private preferences file. getToken is the gate: authorize and share open the
 * login dialog only when it returns null, and a completed login stores the SDK's new token through
 * setToken before any callback runs. share chains login into post, and a failed post clears the
 * stored token so the next share logs in again. The hosting Activity forwards onActivityResult to
 * getFacebook().authorizeCallback so login results reach the SDK, as FacebookShareActivity does.
 */
package com.tellalio.android.common.social;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.json.JSONObject;

public class FacebookShare {

	private static final String LOG_TAG = "FacebookShare";

	private static final String PREF_KEY = "FacebookShare";
	private static final String ACCESS_TOKEN = "fb_access_token";
	private static final String ACCESS_EXPIRES = "fb_access_expires";
	

	private static final String APP_TOKEN = "YOUR_FACEBOOK_APP_ID";
	private final static String[] BASIC_PERM = new String[] { "email", "offline_access", "publish_stream" };
	
	private Facebook facebook;
	private SharedPreferences preferences;
	private Activity act;
	
	public FacebookShare(Activity act) {
		this.act = act;
		this.preferences = act.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

		this.facebook = new Facebook(APP_TOKEN);
	}
	
	public static interface FacebookShareCallback {
		public void onSuccess();
		public void onLoginSuccess(String accessToken, long token_expires, String email);
		public void onLoginCancel();
		public void onLoginDialogError(DialogError e);
		public void onLoginFacebookError(FacebookError e);
		public void onCancel();
		public void onError();
	}

	////////////////////////////////////////////////////////
	
	private long getTokenExpires() {
		// Maps the stored expiry to three cases: a positive time is returned as is, 0 marks a
		// token that never expires, and a missing or negative value yields -1.
		synchronized (this) {
			long token_expires = preferences.getLong(ACCESS_EXPIRES, -1);
			if (token_expires > 0) {
				Log.i(LOG_TAG, "token_expires " + token_expires);
				return token_expires;
			} else {
				if (token_expires == 0) {
					Log.i(LOG_TAG, "Token never expires");
					return 0;
				} else {
					Log.i(LOG_TAG, "token_expires not present or invalid");
					return -1;
				}
			}
		}
	}
	
	public String getToken() {
		synchronized (this) {
			long token_expires = getTokenExpires();

			// Valid means an expiry later than now or the 0 never-expires mark; -1 fails both
			// tests, so a token saved without a usable expiry counts as expired.
			if (token_expires > System.currentTimeMillis() || token_expires == 0) {
				Log.i(LOG_TAG, "Token valid");

				String access_token = preferences.getString(ACCESS_TOKEN, null);
				if (access_token != null) {
					Log.i(LOG_TAG, "access_token present");
					return access_token;
				} else {
					Log.i(LOG_TAG, "access_token is NULL");
					return null;
				}
			} else {
				Log.i(LOG_TAG, "Token expired");
				return null;
			}
		}
	}
	
	public boolean setToken(String newToken, long token_expires) {
		synchronized (this) {
			if (newToken == null || newToken.length() == 0)
				return false;
			// Token and expiry go in one commit, so they are written together.
			preferences.edit().putString(ACCESS_TOKEN, newToken).putLong(ACCESS_EXPIRES, token_expires)
			.commit();
		}
		return true;
	}
	
	public void clearToken() {
		synchronized (this) {
			// Clears the whole preferences file, expiry included, so getToken returns null
			// afterwards.
			preferences.edit().clear()
			.commit();
		}
	}
	
	/* performs a blocking Graph API request */
	public String getEmail() {
		synchronized (this) {

			String email = null;
			
			// When the token is expired getToken gives null and the request goes out without one;
			// any failure, including a reply without email, leaves the result null.
			facebook.setAccessExpires(getTokenExpires());
			facebook.setAccessToken(getToken());
			
			try {
				JSONObject profile = new JSONObject(facebook.request("me"));
				email = profile.getString("email");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return email;
		}
	}
	
	public Facebook getFacebook() {
		return facebook;
	}

	public JSONObject getTellalioLogin() {
		synchronized (this) {
			JSONObject res = new JSONObject();
			try {
				// A null email or token removes that key, since JSONObject.put drops a mapping
				// whose value is null.
				res.put("email", getEmail());
				res.put("token", getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
	}
	
	public void authorize(Activity act_override) {
		authorize(null, act_override);
	}
	
	public void authorize(final FacebookShareCallback callback, Activity act_override) {

		if (getToken() == null) {
			
			facebook.authorize(act_override, BASIC_PERM, new Facebook.DialogListener() {
				@Override
				public void onFacebookError(FacebookError e) {
					if (callback!=null) callback.onLoginFacebookError(e);
				}
				
				@Override
				public void onError(DialogError e) {
					if (callback!=null) callback.onLoginDialogError(e);
				}
				
				@Override
				public void onComplete(Bundle values) {
					// The SDK object holds the new token here; storing it first lets getToken,
					// getTokenExpires and getEmail below read it back.
					setToken(facebook.getAccessToken(), facebook.getAccessExpires());
                    if (callback!=null) callback.onLoginSuccess(getToken(), getTokenExpires(), getEmail());
				}
				
				@Override
				public void onCancel() {
					Log.e(LOG_TAG, "onCancel()");
					if (callback!=null) callback.onCancel();
				}
			});
		} else {
			try {
				// get email from web
				facebook.setAccessToken(getToken());
				facebook.setAccessExpires(getTokenExpires());
				JSONObject profile = new JSONObject(facebook.request("me"));
				Log.i("Facebook response", profile.toString());
				Log.i("User's email address", profile.getString("email"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (callback!=null) callback.onLoginSuccess(getToken(), getTokenExpires(), getEmail());
		}
	}
	
	public void share(final String message, final String link, final String name, final FacebookShareCallback callback) {
		if (getToken() == null) {
			// authorize reports a cancelled login through onCancel, which this wrapper forwards as
			// onLoginCancel; authorize never calls onSuccess or onError, so those do nothing here.
			authorize(new FacebookShareCallback() {
				
				@Override
				public void onSuccess() {}
				
				@Override
				public void onLoginSuccess(String accessToken, long token_expires, String email) {
					// done! Share the data
					post(message, link, name, callback);
				}
				
				@Override
				public void onLoginDialogError(DialogError e) {
					if (callback!=null) callback.onLoginDialogError(e);
				}
				
				@Override
				public void onLoginFacebookError(FacebookError e) {
					if (callback!=null) callback.onLoginFacebookError(e);
				}
				
				@Override
				public void onLoginCancel() {
					if (callback!=null) callback.onLoginCancel();
				}

				@Override
				public void onError() {}

				@Override
				public void onCancel() {
					if (callback!=null) callback.onLoginCancel();
				}
				
			}, this.act);

		} else {
			// just share!
			post(message, link, name, callback);
		}
	}

	private void post(String message, String link, String name, final FacebookShareCallback callback) {

		facebook.setAccessToken(getToken());
		facebook.setAccessExpires(getTokenExpires());
		
		Bundle params = new Bundle();
		params.putString("message", message);
		params.putString("name", name);
		params.putString("link", link);
		params.putString("description", message);
		// message serves as both message and description; completion, cancel and both error kinds
		// map to onSuccess, onCancel and onError.
		facebook.dialog(this.act, "feed", params, new Facebook.DialogListener() {
			@Override
			public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
			}

			@Override
			public void onComplete(Bundle arg0) {
                if (callback != null) {
                    callback.onSuccess();
                }
			}

			@Override
			public void onError(DialogError e) {
				// Dropping the token on a dialog failure makes the next share start with a fresh
				// login.
				clearToken();
                if (callback != null) {
                    callback.onError();
                }
			}

			@Override
			public void onFacebookError(FacebookError e) {
				clearToken();
				e.printStackTrace();
                if (callback != null) {
                    callback.onError();
                }
			}
		});
	}
	
}
