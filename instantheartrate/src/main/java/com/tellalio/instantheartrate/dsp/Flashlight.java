package com.tellalio.instantheartrate.dsp;

import android.os.IBinder;

import java.lang.reflect.Method;

public class Flashlight {
	private Object droidSvc = null;
	private Method droidSetFlashlightEnabled = null;

	public Flashlight() {
		initDroidSupport();
	}

	/*
	 * Camera light support through the hidden hardware service, looked up by
	 * reflection; left unset when the service or method is unavailable.
	 */
	void initDroidSupport() {
		try {
			Object hwService = Class.forName("android.os.ServiceManager")
					.getMethod("getService", String.class)
					.invoke(null, "hardware");
			droidSvc = Class.forName("android.os.IHardwareService$Stub")
					.getMethod("asInterface", IBinder.class)
					.invoke(null, (IBinder) hwService);
			droidSetFlashlightEnabled = droidSvc.getClass().getMethod(
					"setFlashlightEnabled", boolean.class);
		} catch (Exception e) {
			// Clearing only the method is enough, because setFlashlightEnabled checks just this
			// field. Any lookup failure turns light control into a no-op.
			droidSetFlashlightEnabled = null;
		}
	}

	/**
	 * Failures from the reflective call are ignored, so callers get no sign that the light did not
	 * change.
	 */
	public void setFlashlightEnabled(boolean on) {
		try {
			if (droidSetFlashlightEnabled != null) {
				droidSetFlashlightEnabled.invoke(droidSvc, on);
			}
		} catch (Exception e) {
		}
	}

}
