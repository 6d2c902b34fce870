/*
 * Downloads a plain-text settings file from AppParams.getSettingURL on a new background thread.
 * Each "key=value" line is stored as a string in AppParams.preferences, and all lines are
 * committed once at the end, so a failure partway through commits nothing.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

public class OnlineSettings {
		
	public static void loadSettings(final Context context) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
			    try {
					URL url = new URI(AppParams.getSettingURL(context)).toURL();
					URLConnection urlConnection  = url.openConnection();											
					urlConnection.connect();					
					InputStream is = urlConnection.getInputStream();
					BufferedReader in =new BufferedReader(new InputStreamReader(is));
					String line;
					SharedPreferences.Editor edit = AppParams.preferences.edit();
					while ((line=in.readLine())!=null) 
					{
						try {
							// The limit of 2 keeps later '=' signs in the value, so "a=b=c" stores
							// "b=c" under key a. A line without '=' throws on arr[1] and is
							// skipped.
							String[] arr = line.split("=", 2);
							edit.putString(arr[0], arr[1]);
						} catch (Exception e) {
						}
					}
					edit.commit();
					in.close();
					is.close();																		
				} catch (Exception e) {
					//settings won't be loaded
					Log.e("setting", "Unable to load", e);
				}				
			}
		}).start();						
	}
}
