/*
 * Checks that HeartCountView shows the text it is given and pulses its heart picture. The colour
 * at the drawable's centre switches to the expanded colour right after setText and returns to the
 * resting colour once Robolectric's clock has moved 400 ms. Native graphics mode renders the
 * drawable for real, so pixels can be read.
 */
package es.galvatix.lcc.heartrate.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import es.galvatix.lcc.heartrate.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeartCountViewTest {
	/**
	 * Renders the heart alone into a fresh 96×96 bitmap and reads the middle pixel (48,48), so the
	 * result shows the drawable's current pulse state whatever the view's layout.
	 */
	private static int centre(Drawable heart) {
		Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		heart.setBounds(0, 0, 96, 96);
		heart.draw(new Canvas(bitmap));
		return bitmap.getPixel(48, 48);
	}

	@Test
	public void setTextShowsTheRateAndPulsesTheHeart() {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(60)); // a device has been up a while
		HeartCountView view = new HeartCountView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		Drawable heart = ((ImageView) view.findViewById(R.id.heartImage)).getDrawable();
		// Before any text is set, the heart is in its resting colour.
		assertEquals(0xFF8E1B1B, centre(heart));

		view.setText("72");
		assertEquals("72", ((TextView) view.findViewById(R.id.heartText)).getText().toString());
		assertEquals("expanded at the beat", 0xFFFF5252, centre(heart));
		// The shadow clock drives the pulse, so moving it replaces real waiting.
		ShadowSystemClock.advanceBy(Duration.ofMillis(400));
		assertEquals("collapsed after it", 0xFF8E1B1B, centre(heart));
	}
}
