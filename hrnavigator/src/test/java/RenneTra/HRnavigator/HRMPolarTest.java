/*
 * Feeds raw bytes to HRMPolar through Rig's simulated strap socket and records its status events,
 * mapping rate events to their bpm and others to -100 plus their status. Junk bytes before a frame
 * and a 0 bpm frame must not produce rate events.
 */
package RenneTra.HRnavigator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HRMPolarTest {
	@Test
	public void framesAreFoundAmidNoiseAndZeroRatesAreNotReported() throws Exception {
		Rig rig = new Rig();
		List<Integer> events = new ArrayList<>();
		HRMPolar strap = new HRMPolar();
		strap.setStatusChangedListener(info -> events.add(info.status == HRMonitor.EVENT_HR ? info.bpm : -100 + info.status));
		strap.openHRM("Polar iWL");
		rig.send(0x12, 0x34, 0x00);
		rig.heartRate(72);
		rig.heartRate(0);
		// A 9-byte frame, one byte longer than Rig.heartRate's, whose rate 75 must still be read.
		rig.send(0xFE, 9, 255 - 9, 1, 0, 75, 0, 0, 0x20);
		Rig.waitFor(() -> events.size() == 3);
		assertEquals(Arrays.asList(-100, 72, 75), events);
		strap.closeHRM();
	}
}
