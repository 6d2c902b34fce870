/*
 * Stand-in for the watch plugin SDK's LiveViewAdapter, the plugin's link to the watch host. No
 * watch can be had: it keeps the last image sent and the screen and vibration calls, so that they
 * can be seen.
 */
package com.sonyericsson.extras.liveview.plugins;

import android.graphics.Bitmap;

public class LiveViewAdapter {
	public static final int SCREEN_AUTO = 0;
	public static final int SCREEN_ON = 1;

	private Bitmap image;
	private int screenState = SCREEN_AUTO;
	private int vibrations;

	public void sendImageAsBitmap(int pluginId, int x, int y, Bitmap bitmap) {
		image = bitmap;
	}

	public void screenOn(int pluginId) {
		screenState = SCREEN_ON;
	}

	public void screenOnAuto(int pluginId) {
		screenState = SCREEN_AUTO;
	}

	public void vibrateControl(int pluginId, int delayTime, int onTime) {
		vibrations++;
	}

	public Bitmap getImage() {
		return image;
	}

	public int getScreenState() {
		return screenState;
	}

	public int getVibrations() {
		return vibrations;
	}
}
