/*
 * Stand-in for the watch plugin SDK's AbstractPluginService. The watch host app and the watch can't
 * be had: on start the plugin is registered at once with an in-process LiveViewAdapter that keeps
 * what the plugin sends, and every change of the default shared preferences is handed on to
 * onSharedPreferenceChangedExtended, as the SDK does.
 */
package com.sonyericsson.extras.liveview.plugins;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

public abstract class AbstractPluginService extends Service {
	private static int lastPluginId = 0;

	protected int mPluginId = 0;
	protected LiveViewAdapter mLiveViewAdapter = null;

	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
					onSharedPreferenceChangedExtended(sharedPreferences, key);
				}
			};

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (mLiveViewAdapter != null) return;
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceListener);
		mPluginId = ++lastPluginId;
		mLiveViewAdapter = new LiveViewAdapter();
		onServiceConnectedExtended(new ComponentName(this, getClass()), null);
	}

	@Override
	public void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
		onServiceDisconnectedExtended(new ComponentName(this, getClass()));
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected abstract boolean isSandboxPlugin();

	protected abstract void startPlugin();

	protected abstract void stopPlugin();

	protected abstract void startWork();

	protected abstract void stopWork();

	protected abstract void button(String buttonType, boolean doublepress, boolean longpress);

	protected abstract void displayCaps(int displayWidthPx, int displayHeightPx);

	protected abstract void screenMode(int mode);

	protected abstract void openInPhone(String openInPhoneAction);

	protected abstract void onUnregistered() throws RemoteException;

	protected abstract void onServiceConnectedExtended(ComponentName className, IBinder service);

	protected abstract void onServiceDisconnectedExtended(ComponentName className);

	protected abstract void onSharedPreferenceChangedExtended(SharedPreferences prefs, String key);
}
