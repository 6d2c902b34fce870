/*
 * Checks the main screen just after launch. View 0 is loaded, the monitor is shown and laid out,
 * and its LCD's back layer reads 888. The five tab labels read Help to Settings in order, each
 * with a width above 0, and the intro's start button is visible.
 */
package com.tellalio.instantheartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalio.instantheartrate.view.MainViewGroupNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstantHeartRateTest {
	@Test
	public void launchShowsTheMonitorAndTheTabs() {
		InstantHeartRate activity = Robolectric.buildActivity(InstantHeartRate.class).setup().get();
		MainViewGroupNew main = activity.mainViewGroup;
		assertEquals(0, main.getLoadedView());
		assertTrue(main.monitor.isShown());
		// A width above zero shows that layout actually ran, not only inflation.
		assertTrue(main.monitor.monitorBg.getWidth() > 0);
		assertEquals("888", main.monitor.lcd.lcdBack.getText().toString());
		// The tab bar is the second child of the main group's first child, the same path App.tab
		// uses.
		LinearLayout tabs = (LinearLayout) ((LinearLayout) main.getChildAt(0)).getChildAt(1);
		String[] names = {"Help", "Zones", "Measure", "Timeline", "Settings"};
		for (int i = 0; i < names.length; i++) {
			TextView label = tabs.getChildAt(i).findViewById(R.id.tabs_button_description);
			assertEquals(names[i], label.getText().toString());
			assertTrue(label.getWidth() > 0);
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.intro_start).getVisibility());
	}
}
