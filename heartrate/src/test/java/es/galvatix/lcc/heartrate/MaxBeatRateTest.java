/*
 * Checks, under Robolectric, that Back on the max-beat screen finishes it. With "185" typed it
 * returns RESULT_OK and 185 as the int extra "MaxBeat"; with nothing typed it returns
 * RESULT_CANCELED and no such extra.
 */
package es.galvatix.lcc.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaxBeatRateTest {
	@Test
	public void backReturnsTheTypedRateOrCancels() {
		MaxBeatRate screen = Robolectric.buildActivity(MaxBeatRate.class).setup().get();
		((EditText) screen.findViewById(R.id.MaxBeatEdit)).setText("185");
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The default of 0 makes a missing extra fail here, since 185 is expected.
		assertEquals(185, shadowOf(screen).getResultIntent().getIntExtra("MaxBeat", 0));

		MaxBeatRate empty = Robolectric.buildActivity(MaxBeatRate.class).setup().get();
		empty.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
		// A cancelled result may come with no intent at all, so both a null intent and an intent
		// without the extra pass.
		assertFalse(shadowOf(empty).getResultIntent() != null && shadowOf(empty).getResultIntent().hasExtra("MaxBeat"));
	}
}
