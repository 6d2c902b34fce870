/*
 * Settings screen built from R.xml.preferences. The login entry does not log in itself: it
 * finishes the activity with RESULT_OK and puts RESULT_LOGIN or RESULT_LOGOUT under RESULT_EXTRA
 * for the caller to act on. The feedback entry opens an email chooser with device and app details.
 * onPause refreshes AppParams' preference cache so that changes made here take effect.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity {

	public static final String RESULT_EXTRA = "result";
	public static final int REQUEST_CODE = 6000;
	public static final int RESULT_LOGIN = 6001;
	public static final int RESULT_LOGOUT = 6002;
	
	
	
	/**
	 * Read once in onCreate and not refreshed while the screen is open.
	 */
	private boolean isLoggedIn = false;
	
	private Preference feedback;
	private Preference login;
	
	
	/**
	 * The body starts with two blank lines, leaving room for the user's text above the device
	 * model, device id, OS release and SDK level, app version and package.
	 */
	public static void feedback(Context context) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
	    emailIntent.setData(Uri.parse(context.getString(R.string.feedback_emailMailto)));
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_emailSubject));
	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
	        "\n\nDevice type:"+ Build.MODEL + 
	        "\nDevice id:"+  AppParams.deviceId +
	        "\nDevice firmware:"+Build.VERSION.RELEASE+"-"+Build.VERSION.SDK_INT +
	        "\nApp version:"+AppParams.version+
	        "\nApp:"+AppParams.appPackage);
	    context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.feedback_emailChooserTitle)));
	}
	
	/**
	 * Must run after login is found in onCreate; it labels the entry with the action a tap will
	 * request.
	 */
	public void initLogin() {	
		if(isLoggedIn) {
			login.setTitle("Logout from Tellalio");
			login.setSummary("Logout from Tellalio");		
		} else {
			login.setTitle("Login to Tellalio");
			login.setSummary("Login to tellalio");
		}
	}
	
	
	@Override    
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        
        // Initialises AppParams before isLoggedIn is read from it.
        AppParams.initInstance(getApplicationContext());
        isLoggedIn = AppParams.isLoggedIn();
        
        feedback = findPreference("feedback");
        login = findPreference("test_button");
        initLogin();
        
        login.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {			
			@Override
			public boolean onPreferenceClick(Preference arg0) {						
								
				Intent intent;
				int result = 0;
				if(isLoggedIn) {
					intent = new Intent();
					result = RESULT_LOGOUT;
				} else {
					intent = new Intent();
					result = RESULT_LOGIN;
				}
				intent.putExtra(RESULT_EXTRA, result);
				// The result code is always RESULT_OK; the requested action travels only in the
				// extra.
				setResult(RESULT_OK, intent);
				finish();
								
				return true;
			}
		});
        
        feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference arg0) {

				feedback(Preferences.this);
								
				return true;
			}
		});
          
        
    }  
    
    @Override
    protected void onPause() {    	
    	super.onPause();
    	AppParams.updatePreferenceCache();    	
    }
}
