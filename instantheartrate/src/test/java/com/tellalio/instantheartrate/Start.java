package com.tellalio.instantheartrate;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import start.Screen;

/** The start command: InstantHeartRate, the launcher, under Robolectric (see the README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		InstantHeartRate activity = Robolectric.buildActivity(InstantHeartRate.class).setup().get();
		// the first-run intro, closed as its user would
		View intro = activity.findViewById(R.id.intro_start);
		if (intro.isShown()) intro.performClick();
		Screen.show(activity);
	}
}
