/*
 * Shows a full-screen intro once per activity, recording in the activity's private preferences
 * that it was shown. The constructor reveals the view and wires its start button; setIntroCallback
 * must be called before that button is pressed, since the click calls the callback.
 */
package com.tellalio.instantheartrate;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

public class IntroManager {

	private static final String EXTRA_SHOWN = "IntroWasShown";
	private IntroCallback callback;
	
	public IntroManager(final View fullScreen, final Activity act) {
		if (shouldShow(act)) {
			fullScreen.setVisibility(View.VISIBLE);
			Button button = (Button) fullScreen.findViewById(R.id.intro_start);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fullScreen.setVisibility(View.GONE);
					callback.closeWindow();
					wasShown(act);								
				}
			});			
		}
	}
	
	/**
	 * Only the presence of the key counts, not its value; a null activity gives false.
	 */
	public static boolean shouldShow(Activity act) {
		if (act != null) {
			SharedPreferences prefs = act.getPreferences(Activity.MODE_PRIVATE);
			if (!prefs.contains(EXTRA_SHOWN)) {
				return true;
			}
		}
		return false;
	}
	
	private void wasShown(Activity act) {
		act.getPreferences(Activity.MODE_PRIVATE).edit().putBoolean(EXTRA_SHOWN, true).commit();
	}
	
	public void setIntroCallback(IntroCallback callback) {
		this.callback = callback;
	}
	
	public interface IntroCallback {
		void closeWindow();
	}

}
