package com.dorravio.unaerobic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import start.Screen;

/** The start command: MenuActivity, the launcher, under Robolectric (see the README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Screen.show(Robolectric.buildActivity(MenuActivity.class).setup().get());
	}
}
