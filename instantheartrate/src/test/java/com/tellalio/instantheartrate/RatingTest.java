/*
 * Checks when the rating dialog appears. It is reached through the main activity's readings via
 * onBeat, and directly through TellalioRate in its days and uses delay modes. stars searches the
 * dialog's views for a RatingBar, because the dialog may hold stars or two buttons, and the test
 * answers whichever is there.
 */
package com.tellalio.instantheartrate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.tellalio.instantheartrate.social.TellalioRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
	/**
	 * Depth first, it returns the first RatingBar found, or null if there is none in the tree.
	 */
	private static RatingBar stars(View view) {
		if (view instanceof RatingBar) return (RatingBar) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				RatingBar found = stars(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The dialog is a choice of stars or of two buttons, at random; either way leads to the store. */
	@Test
	public void ratingIsAskedAfterTheSeventhReadingOnceAndLeadsToTheStore() {
		App app = new App();
		// Counting from the dialogs already shown leaves out any that appeared during launch.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Eight readings leave the dialog count unchanged. The ninth, below, adds one.
		for (int reading = 1; reading <= 8; reading++) app.activity.onBeat(72, 15);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		app.activity.onBeat(72, 15);
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
		RatingBar stars = stars(rate.getWindow().getDecorView());
		// Five stars, or else the positive button, is expected to open the app's store page.
		if (stars != null) stars.setRating(5);
		else rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs any work the click posted before the started activity is read.
		App.idle(Duration.ZERO);
		Intent store = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.tellalio.instantheartrate", store.getDataString());

		// Six more readings add no dialog, because the rating is asked only once.
		for (int reading = 10; reading <= 15; reading++) app.activity.onBeat(72, 15);
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theDaysAndTheUsesModesAskOnceTheirDelayHasPassed() {
		App app = new App();
		int dialogs = ShadowDialog.getShownDialogs().size();
		TellalioRate rater = new TellalioRate(app.activity);
		rater.setDelayType(TellalioRate.TYPE_DAYS);
		// A delay of -1 days has already passed, so over two calls the dialog shows exactly once.
		rater.setDelayDays(-1);
		for (int launch = 0; launch < 2; launch++) rater.rate(app.activity, null, null, "Rate");
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

		// reset clears what rate recorded, so the uses mode starts counting from nothing.
		rater.reset();
		rater.setDelayType(TellalioRate.TYPE_USES);
		rater.setDelayUses(1);
		// With a delay of one use, the first two calls show nothing new, and the next two add one
		// dialog.
		for (int launch = 0; launch < 2; launch++) rater.rate(app.activity, null, null, "Rate");
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		for (int launch = 2; launch < 4; launch++) rater.rate(app.activity, null, null, "Rate");
		assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
	}
}
