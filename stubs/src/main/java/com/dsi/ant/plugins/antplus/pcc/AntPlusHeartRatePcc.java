/*
 * Stand-in for the ANT+ plugin library's heart-rate connection, playing the plugin service and the
 * strap, which can't be had: a host is set up through its static fields (whether the plugin
 * service is installed, whether a strap is in reach, or a forced answer), and heartRate() is the
 * strap sending a reading to the apps with access.
 */
package com.dsi.ant.plugins.antplus.pcc;

import android.app.Activity;
import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AntPlusHeartRatePcc extends AntPluginPcc {
	public interface IHeartRateDataReceiver {
		void onNewHeartRateData(long estTimestamp, EnumSet<EventFlag> eventFlags, int computedHeartRate, long heartBeatCount);
	}

	public static boolean pluginInstalled = true;
	public static boolean strapInReach = true;
	/** When set, every request gets this answer. */
	public static RequestAccessResult forcedResult = null;

	private static final List<AntPlusHeartRatePcc> connections = new ArrayList<>();
	private static long beats = 0;

	private IHeartRateDataReceiver receiver;

	public static void requestAccess(Activity activity, Context context, IPluginAccessResultReceiver<AntPlusHeartRatePcc> resultReceiver,
			IDeviceStateChangeReceiver stateReceiver) {
		RequestAccessResult result = forcedResult != null ? forcedResult
				: !pluginInstalled ? RequestAccessResult.DEPENDENCY_NOT_INSTALLED
				: !strapInReach ? RequestAccessResult.SEARCH_TIMEOUT
				: RequestAccessResult.SUCCESS;
		if (result != RequestAccessResult.SUCCESS) {
			resultReceiver.onResultReceived(null, result, DeviceState.DEAD);
			return;
		}
		AntPlusHeartRatePcc connection = new AntPlusHeartRatePcc();
		synchronized (connections) {
			connections.add(connection);
		}
		resultReceiver.onResultReceived(connection, result, DeviceState.TRACKING);
	}

	public static String getMissingDependencyName() {
		return "ANT+ Plugins Service";
	}

	public static String getMissingDependencyPackageName() {
		return "com.dsi.ant.plugins.antplus";
	}

	/** The strap sends a reading. */
	public static void heartRate(int bpm) {
		List<AntPlusHeartRatePcc> open;
		synchronized (connections) {
			open = new ArrayList<>(connections);
			beats++;
		}
		for (AntPlusHeartRatePcc connection : open) {
			if (connection.receiver != null)
				connection.receiver.onNewHeartRateData(System.currentTimeMillis(), EnumSet.noneOf(EventFlag.class), bpm, beats);
		}
	}

	public void subscribeHeartRateDataEvent(IHeartRateDataReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void releaseAccess() {
		synchronized (connections) {
			connections.remove(this);
		}
	}
}
