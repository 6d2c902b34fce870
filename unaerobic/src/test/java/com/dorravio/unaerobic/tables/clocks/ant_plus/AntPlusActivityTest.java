/*
 * Drives AntPlusActivity against AntPlusHeartRatePcc, whose static flags decide whether the plugin
 * is installed, whether a strap answers and whether access ends with a forced result. Its
 * heartRate call pushes one reading. Tests check the refresh panel, the pulse shown in heartText
 * with its one-per-second limit, the dialog offered when the plugin is missing and the toast after
 * a cancelled request.
 */
package com.dorravio.unaerobic.tables.clocks.ant_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dorravio.unaerobic.R;
import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** An ANT+ strap as the pulse source, on the plugin's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AntPlusActivityTest {
	private ActivityController<AntPlusActivity> controller;

	@After
	public void close() {
		controller.pause().stop().destroy();
		// The flags are static, so each is set back to its default or a changed value would carry
		// into the next test.
		AntPlusHeartRatePcc.pluginInstalled = true;
		AntPlusHeartRatePcc.strapInReach = true;
		AntPlusHeartRatePcc.forcedResult = null;
	}

	private AntPlusActivity start() {
		controller = Robolectric.buildActivity(AntPlusActivity.class, new Intent()).setup();
		return controller.get();
	}

	private static View panel(AntPlusActivity clock) {
		// The panel is the refresh button's parent; it is shown while no strap is connected.
		return (View) clock.findViewById(R.id.refresh_device_bt).getParent();
	}

	private static void beat(int bpm) {
		AntPlusHeartRatePcc.heartRate(bpm);
		// Idling runs whatever the reading posted to the main thread before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aStrapInReachGivesThePulseAtMostOnceASecondAndRefreshFindsIt() throws InterruptedException {
		AntPlusHeartRatePcc.strapInReach = false;
		AntPlusActivity clock = start();
		assertTrue(panel(clock).isShown());
		AntPlusHeartRatePcc.strapInReach = true;
		// With the strap now in reach, tapping the panel searches again and connects.
		panel(clock).performClick();
		beat(80);
		assertFalse(panel(clock).isShown());
		assertEquals("80", clock.heartText.getText().toString());
		beat(90);
		// A second reading within the same second leaves the shown pulse unchanged.
		assertEquals("80", clock.heartText.getText().toString());
		// the activity reads the wall clock
		Thread.sleep(1100);
		beat(90);
		assertEquals("90", clock.heartText.getText().toString());
	}

	@Test
	public void aMissingPluginOffersItsStorePage() {
		AntPlusHeartRatePcc.pluginInstalled = false;
		AntPlusActivity clock = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button opens the plugin's store page, which the test reads from the started
		// intent's data.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.dsi.ant.plugins.antplus", shadowOf(clock).getNextStartedActivity().getDataString());
	}

	@Test
	public void aCancelledRequestSaysSo() {
		AntPlusHeartRatePcc.forcedResult = RequestAccessResult.USER_CANCELLED;
		AntPlusActivity clock = start();
		// After a cancelled request the panel stays visible so the user can tap to search again.
		assertEquals("Cancelled. Tap to search again.", ShadowToast.getTextOfLatestToast());
		assertTrue(panel(clock).isShown());
	}
}
