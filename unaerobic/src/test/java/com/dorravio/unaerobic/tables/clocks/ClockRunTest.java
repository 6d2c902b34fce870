/*
 * Stores a table and starts it from the table screen, which records a service intent and an
 * activity intent. ClockService and ClockActivity are built from those two intents, and the main
 * looper is then advanced one second at a time so the service's timer ticks. An Otto listener
 * counts ContractionEvents posted after the run starts. Tests check the clock views, the wheel
 * marks on the menu and table lists, the finish at the table's end and the session timeline kept
 * in StatsDAO, or the clock's controls and its countdown toggle.
 */
package com.dorravio.unaerobic.tables.clocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorravio.unaerobic.App;
import com.dorravio.unaerobic.MenuActivity;
import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.Table;
import com.dorravio.unaerobic.events.BusProvider;
import com.dorravio.unaerobic.events.physic.ContractionEvent;
import com.dorravio.unaerobic.stats.StatsDAO;
import com.dorravio.unaerobic.tables.TableStorage;
import com.dorravio.unaerobic.tables.cycles.Cycle;
import com.dorravio.unaerobic.tables.cycles.CyclesActivity;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A run: the timer ticks through the table, the clock screen follows and steers it, the session is kept. */
@RunWith(RobolectricTestRunner.class)
public class ClockRunTest {
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private ServiceController<ClockService> timer;
	private ClockActivity clock;
	/**
	 * Incremented by listener, which run registers on the bus only after the service and clock
	 * exist.
	 */
	private int contractions;
	private final Object listener = new Object() {
		@Subscribe
		public void onContraction(ContractionEvent event) {
			contractions++;
		}
	};

	@After
	public void close() {
		// The bus is reached through the shared BusProvider.INST, so the listener is removed
		// before the next test.
		BusProvider.INST.getBus().unregister(listener);
		timer.destroy();
		for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
	}

	/** Stores the table "Short" and runs it from its table screen, from the first row. */
	private CyclesActivity run(Cycle... cycles) {
		App app = (App) RuntimeEnvironment.getApplication();
		// Both the table and the list of names are saved, so the table screen and the menu can
		// find "Short".
		app.tableStorage.setTable("Short", new Table(new ArrayList<>(Arrays.asList(cycles))));
		app.tableStorage.saveTablesToInternal(new ArrayList<>(Arrays.asList("Short")));
		CyclesActivity table = start(CyclesActivity.class, new Intent().putExtra("table_name", "Short"));
		((ListView) table.findViewById(R.id.cycles_list)).performItemClick(null, 0, 0);
		// startCommand(0, 1) delivers the recorded intent with no flags and start id 1.
		timer = Robolectric.buildService(ClockService.class, shadowOf(table).getNextStartedService()).create().startCommand(0, 1);
		clock = start(ClockActivity.class, shadowOf(table).getNextStartedActivity());
		BusProvider.INST.getBus().register(listener);
		return table;
	}

	private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	private static void seconds(int count) {
		// The first idle runs tasks already due; each idleFor then moves the clock one second and
		// runs whatever falls due. seconds(0) only runs pending tasks.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < count; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private String text(int id) {
		return ((TextView) clock.findViewById(id)).getText().toString();
	}

	private static boolean marked(ListView list, int position, int wheel) {
		// A row counts as marked when its wheel view is VISIBLE; the row is rebuilt from the
		// adapter, so it shows current state.
		return list.getAdapter().getView(position, null, list).findViewById(wheel).getVisibility() == View.VISIBLE;
	}

	@Test
	public void theTimerRunsTheTableOnTheClockAndKeepsTheSession() {
		// Breath and hold seconds add up to 2+3 + 2+3 + 1+2 = 13, the bar's maximum checked below.
		CyclesActivity table = run(new Cycle(2, 3), new Cycle(2, 3), new Cycle(1, 2));
		MenuActivity menu = start(MenuActivity.class, null);
		seconds(1);
		assertEquals(13, ((SeekBar) clock.findViewById(R.id.whole_progress)).getMax());
		View band = (View) clock.findViewById(R.id.whole_progress).getParent();
		// The band must lie below the breath dial's container and above the hold dial's container.
		assertTrue("the band sits between the dials", ((View) clock.findViewById(R.id.run_time_breath).getParent()).getBottom() <= band.getTop()
				&& band.getBottom() <= ((View) clock.findViewById(R.id.run_time_hold).getParent()).getTop());
		assertEquals("0:01", text(R.id.run_time_breath));
		assertEquals(View.GONE, clock.findViewById(R.id.contraction).getVisibility());
		assertTrue(menu.findViewById(R.id.stop_button_tables).isShown());
		assertTrue(marked((ListView) menu.findViewById(R.id.tables_list), 0, R.id.table_wheel));
		assertTrue(marked(((ListView) table.findViewById(R.id.cycles_list)), 0, R.id.cycle_wheel));

		// At 3 s the 2 s breath is over and the hold has run 1 s, which shows the contraction
		// button.
		seconds(2);
		assertEquals("0:01", text(R.id.run_time_hold));
		assertEquals(View.VISIBLE, clock.findViewById(R.id.contraction).getVisibility());
		clock.findViewById(R.id.contraction).performClick();
		// At 10 s the first cycle (5 s) is long done, and the second row carries the wheel.
		seconds(7);
		assertTrue(marked(((ListView) table.findViewById(R.id.cycles_list)), 1, R.id.cycle_wheel));

		// At 13 s the table is finished, so the clock closes and the menu hides its stop button.
		seconds(3);
		assertTrue(clock.isFinishing());
		assertEquals(View.GONE, menu.findViewById(R.id.stop_button_tables).getVisibility());
		// Each timeline row is read as type:value from columns 0 and 1. The first hold is split at
		// the contraction, 1 s before and 2 s after, which together make its 3 s.
		StatsDAO stats = new StatsDAO(clock, "Short");
		assertEquals(1, stats.getCount());
		List<String> timeline = new ArrayList<>();
		try (Cursor events = stats.getSessionTimeLine(stats.getItemId(0))) {
			while (events.moveToNext()) timeline.add(events.getInt(0) + ":" + events.getInt(1));
		}
		// breathe 2, contraction after 1 s of hold, the hold's last 2 s; breathe, hold; breathe, hold
		assertEquals(Arrays.asList("0:2", "2:1", "1:2", "0:2", "1:3", "0:1", "1:2"), timeline);
	}

	@Test
	public void theClockStopsTheRunCallsABreathCountsContractionsAndKeepsItsToggles() {
		// Two cycles of 1 s breath and 5 s hold; after 2 s the run is 1 s into the first hold.
		run(new Cycle(1, 5), new Cycle(1, 5));
		seconds(2);
		// Volume up is consumed and posts one ContractionEvent, which listener counts.
		assertTrue(clock.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(1, contractions);
		((View) clock.findViewById(R.id.run_static_progress).getParent()).performLongClick();
		seconds(0);
		assertEquals(View.VISIBLE, clock.findViewById(R.id.run_time_breath).getVisibility());

		clock.findViewById(R.id.countdown).performClick();
		assertEquals("Countdown on", text(R.id.contdown_text));
		clock.findViewById(R.id.stop_button_host).performClick();
		assertTrue(clock.isFinishing());
		// Stopping from the clock ends the service as well as the activity.
		assertTrue(shadowOf(timer.get()).isStoppedBySelf());
		// Index 1 is the first ClockActivity (index 0 is the table screen); it is destroyed here
		// so close does not destroy it twice.
		screens.remove(1).pause().stop().destroy();
		// A new clock opened with an empty intent still shows the countdown on, so the toggle
		// outlives the activity.
		clock = start(ClockActivity.class, new Intent());
		assertEquals("Countdown on", text(R.id.contdown_text));
	}
}
