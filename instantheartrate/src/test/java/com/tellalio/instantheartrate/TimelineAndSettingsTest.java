/*
 * Robolectric tests drive the app's result web view and its settings screen, asserting on the last
 * URL each web view loaded as its shadow records it. The first test checks the timeline's page URL
 * and metadata cookie, then the javascript: calls that a new reading and a history request
 * produce, and the switch to a local file once an offline bundle folder exists. The second opens
 * settings from a tab, fires the feedback and login preferences by hand, and passes each settings
 * result back to the main activity to check that registration starts or the page logs out.
 */
package com.tellalio.instantheartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.webkit.CookieManager;

import com.tellalio.instantheartrate.social.Registration;
import com.tellalio.instantheartrate.social.ResultWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimelineAndSettingsTest {
	@Test
	public void timelineLoadsItsPageWithTheCookieTheValueAndTheHistory() {
		App app = new App();
		ResultWebView timeline = app.timeline();
		assertEquals("http://backend.example/api/checkins/mobileui", shadowOf(timeline).getLastLoadedUrl());
		// The cookie is decoded first so the client_id and device_uuid fields can be matched as
		// plain text; only substrings are checked, so their order does not matter.
		String cookie = Uri.decode(CookieManager.getInstance().getCookie("http://backend.example/mobileui/app/com.tellalio.instantheartrate/result.jsp"));
		assertTrue(cookie, cookie.startsWith("metadata=") && cookie.contains("client_id=com.tellalio.instantheartrate")
				&& cookie.contains("device_uuid=" + AppParams.deviceId));

		app.activity.mainViewGroup.setBpm(72, 30, false);
		assertEquals("javascript:setValue(72)", shadowOf(timeline).getLastLoadedUrl());
		// Calling the client directly plays the page's navigation to the tellalio: scheme; the
		// reply is a jQuery event carrying the history as a JSON string whose first entry is the
		// 72 just set.
		timeline.getTellalioWebViewClient().shouldOverrideUrlLoading(timeline, "tellalio:requestHistory");
		String history = shadowOf(timeline).getLastLoadedUrl();
		assertTrue(history, history.startsWith("javascript:$(window).trigger(\"tellalio.history\", \"[{\\\"bpm\\\":72,"));

		// a downloaded bundle is shown offline
		java.io.File bundle = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "IHROfflineData/offline-v3");
		// mkdirs gives false if the folder already exists, so this also proves nothing earlier
		// left it behind; an empty folder is enough for a new ResultWebView to load the file URL.
		assertTrue(bundle.mkdirs());
		assertEquals("file://" + bundle + "/mobileui/app/com.tellalio.instantheartrate.full/timeline.html",
				shadowOf(new ResultWebView(app.activity, app.activity.mainViewGroup)).getLastLoadedUrl());
	}

	@Test
	public void settingsSendFeedbackAndLogInOrOut() {
		App app = new App();
		app.tab(4);
		App.idle(Duration.ofMillis(600));
		Intent settingsIntent = app.startedForResult(6000);
		Preferences settings = Robolectric.buildActivity(Preferences.class, settingsIntent).setup().get();
		Preference feedback = settings.findPreference("feedback");
		feedback.getOnPreferenceClickListener().onPreferenceClick(feedback);
		Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@vendor.example", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device id:" + AppParams.deviceId));

		Preference login = settings.findPreference("test_button");
		login.getOnPreferenceClickListener().onPreferenceClick(login);
		assertTrue(settings.isFinishing());
		// Robolectric delivers no result by itself, so the finished settings screen's result is
		// handed to the main activity here, which must then start Registration under request 5000.
		shadowOf(app.activity).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
		assertEquals(Registration.class.getName(), app.startedForResult(5000).getComponent().getClassName());

		// With the login flag set, the same button must log out instead: the flag is cleared and
		// the timeline receives the logout call.
		AppParams.setLogin(true);
		settings = Robolectric.buildActivity(Preferences.class, settingsIntent).setup().get();
		login = settings.findPreference("test_button");
		login.getOnPreferenceClickListener().onPreferenceClick(login);
		shadowOf(app.activity).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
		assertFalse(AppParams.isLoggedIn());
		assertEquals("javascript:tellalio.auth.logout()", shadowOf(app.timeline()).getLastLoadedUrl());
	}
}
