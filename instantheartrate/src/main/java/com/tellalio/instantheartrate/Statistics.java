/*
 * Static usage counters kept in AppParams.preferences: whether the rate dialog was shown, how many
 * sessions ended, and the total of successful measurements. startSession loads the stored total,
 * and endSession writes it back with the session count raised by one. A success counts only after
 * markMeasureStart; nothing in this class clears that flag again.
 */
package com.tellalio.instantheartrate;

import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;

public class Statistics {

	private static boolean measurmentRunning = false;
	public static int successfullUsages = 0;
	/**
	 * Neither stored nor reset here, so it counts from 0 for the life of the process.
	 */
	public static int successfullUsagesThisSession = 0;
	

	public static boolean wasRateDialogShowed() {
		return AppParams.preferences.getBoolean("rateDialogShowed", false);
	}
	
	public static void markRateDialogShowed() {
		SharedPreferences.Editor edit = AppParams.preferences.edit();
		edit.putBoolean("rateDialogShowed", true);
		edit.commit();
	}
	
	public static void startSession() {	
		successfullUsages = AppParams.preferences.getInt("successfullUsages", successfullUsages);
	}
	
	public static void endSession() {
		SharedPreferences.Editor edit = AppParams.preferences.edit();
		edit.putInt("sessionCounter", getSessionCount()+1);
		edit.putInt("successfullUsages", successfullUsages);
		edit.commit();		
	}
	
	public static int getSessionCount() {	
		return AppParams.preferences.getInt("sessionCounter", 0);
	}
	
    public static void markMeasureStart() {
		measurmentRunning = true;
	}
    
    public static void markSuccesfullUsage() {
    	if(measurmentRunning) {
    		successfullUsages++;
    		successfullUsagesThisSession++;
    		// Also reports a "bpmSuccess" event to the analytics library.
    		FlurryAgent.onEvent("bpmSuccess");    		
    	}
    }

	
	
}
