package com.tellalio.instantheartrate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.tellalio.instantheartrate.social.ResultWebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Drives InstantHeartRate and the screens it starts, under Robolectric. */
class App {
	final ActivityController<InstantHeartRate> controller;
	final InstantHeartRate activity;

	App() {
		this(null);
	}

	App(Intent intent) {
		controller = Robolectric.buildActivity(InstantHeartRate.class, intent).setup();
		activity = controller.get();
		idle(Duration.ofMillis(10));
	}

	/** Starts the measurement as on a first run: the intro's button, then the preview surface comes up. */
	App measure() {
		activity.findViewById(R.id.intro_start).performClick();
		idle(Duration.ofMillis(100));
		surfaceCreated(activity.mainViewGroup.previewSurface);
		return this;
	}

	static void surfaceCreated(SurfaceView surface) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
		idle(Duration.ofMillis(100));
	}

	/** A preview frame whose luma is all one level. */
	static byte[] frame(int luma) {
		byte[] frame = new byte[176 * 144 * 3 / 2];
		Arrays.fill(frame, 0, 176 * 144, (byte) luma);
		return frame;
	}

	/** The fingertip's brightness at a pulse of the given rate: darker with each beat's blood. */
	static int pulse(long ms, int bpm) {
		return 150 - (int) Math.round(6 * Math.sin(2 * Math.PI * ms * bpm / 60000.0));
	}

	ResultWebView timeline() {
		return (ResultWebView) activity.mainViewGroup.viewAnimator.getChildAt(3);
	}

	/** Tabs 0 to 4: help, zones, measure, timeline, settings. */
	void tab(int index) {
		((LinearLayout) ((LinearLayout) activity.mainViewGroup.getChildAt(0)).getChildAt(1)).getChildAt(index).performClick();
	}

	/** The activity that the app started for a result, with its request code checked. */
	Intent startedForResult(int requestCode) {
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		if (started.requestCode != requestCode) throw new AssertionError("request " + started.requestCode);
		return started.intent;
	}

	static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** Lets the app's background threads work, for real time, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
