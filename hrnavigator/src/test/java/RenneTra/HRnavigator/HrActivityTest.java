package RenneTra.HRnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HrActivityTest {
	private static String text(HrActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void launchShowsTheDashboard() {
		HrActivity activity = Robolectric.buildActivity(HrActivity.class).setup().get();

		MyViewFlipper flipper = activity.findViewById(R.id.viewFlipper1);
		assertEquals(R.id.scrollView1, flipper.getCurrentView().getId());
		LinearLayout blocks = activity.findViewById(R.id.linearLayout3);
		assertEquals(R.id.layoutHr, blocks.getChildAt(0).getId());
		assertEquals(R.id.layoutVel, blocks.getChildAt(1).getId());
		assertEquals(R.id.layoutDist, blocks.getChildAt(2).getId());
		assertEquals("N/A", text(activity, R.id.textView2));
		assertEquals("bpm", text(activity, R.id.textView1));
		assertEquals("0.0", text(activity, R.id.textView9));
		assertEquals("km/h", text(activity, R.id.textView10));
		assertEquals("0.000", text(activity, R.id.textView17));
		assertEquals("km", text(activity, R.id.textView19));
		assertEquals("00:00'00\"", text(activity, R.id.textView21));
		ImageButton startStop = activity.findViewById(R.id.btnStartStop);
		assertEquals(R.drawable.auto1, shadowOf(startStop.getDrawable()).getCreatedFromResId());
		assertFalse(startStop.isClickable());
	}
}
