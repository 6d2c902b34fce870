package com.tellalio.instantheartrate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.tellalio.instantheartrate.social.ResultWebView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives InstantHeartRate and the screens it starts, under Robolectric. */
class App {
	final InstantHeartRate activity;

	App() {
		activity = Robolectric.buildActivity(InstantHeartRate.class).setup().get();
		idle(Duration.ofMillis(10));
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
