/*
 * Starts MenuActivity under Robolectric and checks the three-tab strip, the two built-in tables on
 * the first page, and that tab taps switch which page is shown.
 */
package com.dorravio.unaerobic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the tab strip over the tables, the shop and the courses. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	@Test
	public void startsOnTheTablesAndEachTabOpensItsPage() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		TabPageIndicator tabs = menu.tabs;
		assertEquals(3, tabs.getChildCount());
		// Child 0 of each tab is its title, as TabPageIndicator builds it.
		assertEquals("Shop", ((TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(0)).getText().toString());

		ListView tables = menu.findViewById(R.id.tables_list);
		assertTrue(tables.isShown());
		assertEquals("CO2 Table", tables.getItemAtPosition(0));
		assertEquals("O2 Table", tables.getItemAtPosition(1));

		// A tab tap goes through setCurrentItem, and the page shown before must no longer be
		// visible.
		tabs.getChildAt(1).performClick();
		assertTrue(menu.findViewById(R.id.video_list).isShown());
		assertFalse(tables.isShown());
		tabs.getChildAt(2).performClick();
		assertTrue(menu.findViewById(R.id.recyclerView).isShown());
		assertFalse(menu.findViewById(R.id.video_list).isShown());
	}
}
