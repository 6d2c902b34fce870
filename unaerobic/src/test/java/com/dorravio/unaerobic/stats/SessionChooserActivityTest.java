/*
 * Records two sessions of one table through StatsDAO, then reaches the session chooser the way a
 * user does: it opens the table screen, clicks its stats button and starts the activity from the
 * intent that click produced. Tests read rows by building adapter views directly, drive the
 * long-click dialog to comment on and delete sessions, and open a chart from the item-click
 * dialog. They then check the series handed to the chart screen in its intent and the files saved
 * to external storage. Every started activity goes into screens so close can tear each one down.
 */
package com.dorravio.unaerobic.stats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.charts.ChartActivity;
import com.dorravio.unaerobic.charts.CombinedChart;
import com.dorravio.unaerobic.charts.SalesStackedBarChart;
import com.dorravio.unaerobic.tables.cycles.CyclesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A table's sessions: the list, a comment, deleting one, and the two charts. */
@RunWith(RobolectricTestRunner.class)
public class SessionChooserActivityTest {
	/**
	 * Base time in epoch milliseconds; the older session starts 86,400,000 ms (one day) before it,
	 * so it sorts second in a newest-first list.
	 */
	private static final long START = 1_700_000_000_000L;
	/**
	 * Filled by start in launch order and emptied by nothing, so close reaches every screen a test
	 * opened.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private SessionChooserActivity sessions;
	private ListView list;

	/** Two sessions of the O2 table, as the timer records them: the later one has two cycles and pulses. */
	@Before
	public void record() {
		// The name must match the table_name extra given to the table screen, or the chooser would
		// list no sessions.
		StatsDAO dao = new StatsDAO(RuntimeEnvironment.getApplication(), "O2 Table");
		// The older session lasts 100 s: its breath event is 60 s after its start and it ends 40 s
		// later.
		long first = dao.startSession(START - 86_400_000);
		dao.addEvent(first, StatsDAO.BREATHE, 60, START - 86_340_000);
		dao.endSession(first, START - 86_300_000);
		long second = dao.startSession(START);
		// a contraction before any breath, as when the first hold starts the table
		int[][] events = {{StatsDAO.PULSE, 70, 10}, {StatsDAO.CONTRACTION, 5, 20}, {StatsDAO.BREATHE, 30, 30}, {StatsDAO.PULSE, 64, 40}, {StatsDAO.CONTRACTION, 20, 50},
				{StatsDAO.HOLD, 40, 90}, {StatsDAO.PULSE, 75, 95}, {StatsDAO.BREATHE, 25, 115}, {StatsDAO.HOLD, 50, 165}};
		// Each row is {type, value, offset in seconds}, so {PULSE, 70, 10} is stored at START +
		// 10,000 ms.
		for (int[] event : events) dao.addEvent(second, event[0], event[1], START + event[2] * 1000L);
		// Ending 165 s after the start gives the (2:45) duration the first test expects on the top
		// row.
		dao.endSession(second, START + 165_000);
		// Position 0 is the newest session, as the first test's assertion on row 0 shows; the
		// chart files later carry this comment in their names.
		dao.updateComment(0, "deep");

		CyclesActivity table = start(CyclesActivity.class, new Intent().putExtra("table_name", "O2 Table"));
		// The stats button records its intent on the shadow instead of starting anything, so the
		// next line launches the chooser by hand with that intent.
		table.findViewById(R.id.stats).performClick();
		sessions = start(SessionChooserActivity.class, shadowOf(table).getNextStartedActivity());
		list = sessions.findViewById(R.id.session_list);
	}

	@After
	public void close() {
		for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() carries the activity through create, start and resume, so its views are laid out
		// and its listeners set.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	private String row(int position, int id) {
		// A null convertView makes the adapter build a fresh row from its current data, so changes
		// show without a relayout of the list.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Opens the chosen chart of the newest session, and pulls the chart screen up to save it. */
	private Intent chart(int button) {
		// Clicking the top row, which is the newest session, opens the dialog holding the chart
		// buttons.
		shadowOf(list).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// The intent is kept so the tests can read the chart and csv extras that ChartActivity
		// received.
		Intent chart = shadowOf(sessions).getNextStartedActivity();
		ChartActivity screen = start(ChartActivity.class, chart);
		long now = SystemClock.uptimeMillis();
		int height = screen.getWindow().getDecorView().getHeight();
		// The swipe runs from 10 px above the window's bottom to y = 10, lasting 200 ms between
		// the down and up events.
		screen.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, height - 10, 0));
		screen.onTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 10, 0));
		return chart;
	}

	private static File saved(String extension) {
		// For example, saved("cycles_deep.png") is the file "unaerobic/O2 Table_cycles_deep.png"
		// under external storage.
		return new File(Environment.getExternalStorageDirectory(), "unaerobic/O2 Table_" + extension);
	}

	@Test
	public void theTablesSessionsAreListedNewestFirstAndCanBeCommentedAndDeleted() {
		assertEquals(2, list.getCount());
		// The row text is the failure message, so a wrong duration is shown as read.
		assertTrue(row(0, android.R.id.text1), row(0, android.R.id.text1).endsWith("(2:45)"));
		assertEquals("deep", row(0, android.R.id.text2));

		// Position 1 is the older session; the dialog's OK button stores the typed comment and
		// refreshes the list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.session_comment_edit)).setText("warm-up");
		dialog.findViewById(R.id.session_ok_button).performClick();
		assertEquals("warm-up", row(1, android.R.id.text2));

		// Deleting the newest session leaves the older one at position 0, still with its new
		// comment.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.session_delete).performClick();
		assertEquals(1, list.getCount());
		assertEquals("warm-up", row(0, android.R.id.text2));
	}

	@Test
	public void theBarChartStacksEachCyclesHoldOnItsBreath() {
		SalesStackedBarChart bars = (SalesStackedBarChart) chart(R.id.bar_plot).getSerializableExtra("chart");
		// Breaths are negative, so they stand below the axis: 30 and 25 s for the two cycles.
		assertArrayEquals(new double[] {-30, -25}, bars.values.get(0), 0);
		// The first cycle's contraction came 20 s into its hold; the second had none, so its whole
		// 50 s hold is used here and the next series holds 0. The 5 s contraction recorded before
		// the first breath is in none of the series.
		assertArrayEquals(new double[] {20, 50}, bars.values.get(1), 0);
		assertArrayEquals(new double[] {40, 0}, bars.values.get(2), 0);
		assertEquals("after 1 contraction", bars.titles[2]);
		assertTrue(saved("cycles_deep.png").length() > 0);
	}

	@Test
	public void thePulseChartShowsTheTimelineAndSavesItsValues() throws Exception {
		Intent intent = chart(R.id.hr_plot);
		CombinedChart timeline = (CombinedChart) intent.getSerializableExtra("chart");
		// The x values are the pulse events' offsets in seconds (10, 40 and 95), and xMax is the
		// session's 165 s length.
		assertArrayEquals(new double[] {10, 40, 95}, timeline.x.get(0), 0);
		assertArrayEquals(new double[] {70, 64, 75}, timeline.values.get(0), 0);
		assertEquals(165, timeline.xMax, 0);
		String[] csv = intent.getStringArrayExtra("csv_bundle");
		// Index 2 is the pulse at 40 s, value 64.
		assertEquals("40.0,64.0,+", csv[2]);
		assertTrue(saved("heart_deep.png").length() > 0);
		// The saved csv holds exactly the lines passed in the intent, in the same order.
		assertEquals(Arrays.asList(csv), Files.readAllLines(saved("heart_deep.csv").toPath()));
	}
}
