/*
 * Drives a table's screen under Robolectric and checks what it shows and starts. Each test gets a
 * freshly set-up screen for the built-in CO2 table, reads rows by building adapter views, and
 * presses buttons and dialog entries as a user would. The second test first picks the camera and
 * then a bonded Bluetooth band, and reads the service and screen intents that a row tap starts
 * after each choice. The main looper is idled after each tap and in teardown so that delayed
 * clicks and dialogs take effect.
 */
package com.dorravio.unaerobic.tables.cycles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravio.unaerobic.App;
import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.tables.clocks.ClockService;
import com.dorravio.unaerobic.tables.clocks.TellalioClockActivity;
import com.dorravio.unaerobic.tables.clocks.bt4.BT4ClockActivity;
import com.dorravio.unaerobic.tables.clocks.bt4.MiBandClockService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/** A table's screen: its cycles grouped, a new cycle, and the pulse source that a run takes. */
@RunWith(RobolectricTestRunner.class)
public class CyclesActivityTest {
	/**
	 * The table is chosen by name through the intent extra, and setup() carries the screen through
	 * to resumed before any test touches it.
	 */
	private final ActivityController<CyclesActivity> controller =
			Robolectric.buildActivity(CyclesActivity.class, new Intent().putExtra("table_name", "CO2 Table")).setup();
	private final CyclesActivity cycles = controller.get();

	/**
	 * Idling first runs any pending main-looper work, so nothing posted by a test runs against a
	 * destroyed screen.
	 */
	@After
	public void close() {
		// lets ButterKnife's debounced clicks through again
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
	}

	/**
	 * Builds a fresh row view with no recycled view and reads one TextView from it, so the text
	 * comes straight from the adapter and not from what the ListView has drawn.
	 */
	private String row(int position, int id) {
		return ((TextView) cycles._listView.getAdapter().getView(position, null, cycles._listView).findViewById(id)).getText().toString();
	}

	/**
	 * Toggling alone is not enough to see the result: the one-second idle lets delayed work such
	 * as opening the device dialog run.
	 */
	private void tapHeartSwitch() {
		cycles._heartIcon.toggle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void groupsRepeatedCyclesAndAddsOne() {
		ListView list = cycles._listView;
		// the built-in CO2 table ends with two equal cycles
		assertEquals(8, list.getCount());
		// Repeats only show on the row that groups them: row 7 stands for two equal cycles and
		// reads x2, while the single-cycle row 6 has empty repeat text.
		assertEquals("1:00 / 2:00", row(7, R.id.cycle_item));
		assertEquals("x2", row(7, R.id.cycle_repeat));
		assertEquals("", row(6, R.id.cycle_repeat));

		cycles.findViewById(R.id.add_cycle).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.breathe_edit)).setText("45");
		((EditText) dialog.findViewById(R.id.hold_edit)).setText("90");
		// Seconds are shown as m:ss, so 45 and 90 become 0:45 and 1:30 on a new ninth row.
		dialog.findViewById(R.id.add_cycle_ok).performClick();
		assertEquals(9, list.getCount());
		assertEquals("0:45 / 1:30", row(8, R.id.cycle_item));
		// The stored table has one entry per cycle, not per row: 8 rows with one doubled make 9
		// cycles (indexes 0 to 8), so the new cycle is at index 9.
		assertEquals(new Cycle(45, 90), ((App) cycles.getApplication()).tableStorage.getTable("CO2 Table").getCycles().get(9));
	}

	@Test
	public void theHeartSwitchChoosesThePulseSourceOfTheRun() {
		tapHeartSwitch();
		DeviceTypeDialog dialog = (DeviceTypeDialog) ShadowDialog.getLatestDialog();
		// With no bonded devices the connected-devices part of the dialog stays hidden.
		assertFalse(dialog._connectedDevicesTitle.isShown());
		dialog.findViewById(R.id.mode_camera).performClick();
		assertFalse(dialog.isShowing());
		cycles._listView.performItemClick(null, 1, 0);
		Intent service = shadowOf(cycles).getNextStartedService();
		assertEquals(ClockService.class.getName(), service.getComponent().getClassName());
		// The bundle carries the whole table, so tablesize is 9 even though the list shows 8 rows.
		assertEquals(9, service.getBundleExtra("cycles").getInt("tablesize"));
		assertEquals(150, service.getBundleExtra("cycles").getInt("breathe1"));
		// The tapped row position comes through as the number extra: row 1 gives 1 here and row 7
		// gives 7 below.
		assertEquals(1, service.getIntExtra("number", -1));
		assertEquals(TellalioClockActivity.class.getName(), shadowOf(cycles).getNextStartedActivity().getComponent().getClassName());

		BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C8:0F:10:00:00:01");
		shadowOf(band).setName("MI Band 2");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(band));
		// Tapped twice so that the switch ends where it was when the dialog first opened, which
		// reopens the dialog now that a device is bonded.
		tapHeartSwitch();
		tapHeartSwitch();
		dialog = (DeviceTypeDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog._connectedDevicesTitle.isShown());
		shadowOf(dialog._connectedDevicesList).performItemClick(0);
		cycles._listView.performItemClick(null, 7, 0);
		service = shadowOf(cycles).getNextStartedService();
		// After a band is picked from the list, the same kind of row tap starts the band's service
		// with the device address and opens the Bluetooth clock screen instead of the camera one.
		assertEquals(MiBandClockService.class.getName(), service.getComponent().getClassName());
		assertEquals("C8:0F:10:00:00:01", service.getStringExtra("address"));
		assertEquals(7, service.getIntExtra("number", -1));
		assertEquals(BT4ClockActivity.class.getName(), shadowOf(cycles).getNextStartedActivity().getComponent().getClassName());
	}
}
