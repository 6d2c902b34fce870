/*
 * Robolectric tests cover the app's web pages and share screens, registering installed apps
 * through the package-manager shadow and reading what each web view loaded through its shadow.
 * Share targets are registered as ACTION_SEND text/plain handlers, and pick finds one in a share
 * list by label, clicks it and returns the activity that click started. The first test walks the
 * buy overlay, a URL overlay, the timeline client's rules for headers and the JSMediator bridge,
 * and a window: link opening a full-screen page; the second checks the plain share list's order
 * and text, then a page-driven share with a message per target.
 */
package com.tellalio.instantheartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;

import com.tellalio.android.common.social.FacebookShareActivity;
import com.tellalio.android.common.social.ShareActivity;
import com.tellalio.android.common.web.TellalioWebView;
import com.tellalio.android.common.web.TellalioWebViewClient;
import com.tellalio.instantheartrate.social.ResultWebView;
import com.tellalio.instantheartrate.social.RegistrationWebView;
import com.tellalio.instantheartrate.view.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPagesAndSharingTest {
	private static void shareTarget(String label, String packageName, String activity) {
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = label;
		info.activityInfo = new ActivityInfo();
		info.activityInfo.name = activity;
		info.activityInfo.packageName = packageName;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		// The target is listed only because the share screens query this same intent, ACTION_SEND
		// with type text/plain.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	/**
	 * Targets are registered as Mail, Facebook, Twitter, yet the share list shows Twitter first
	 * and Facebook second, so the screen orders them itself.
	 */
	private static void shareTargets() {
		shareTarget("Mail", "com.example.mail", "com.example.mail.ComposeActivity");
		shareTarget("Facebook", "com.facebook.katana", "com.facebook.katana.ShareActivity");
		shareTarget("Twitter", "com.twitter.android", "com.twitter.android.PostActivity");
	}

	private static Intent pick(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ResolveInfo) list.getAdapter().getItem(i)).nonLocalizedLabel.equals(label)) {
				// The click passes a null view, so the list's item listener must work from the
				// position alone.
				list.performItemClick(null, i, i);
				// peek leaves the intent on the application's queue, which is why the second test
				// clears that queue before opening another share screen.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			}
		}
		// A label missing from the list fails the test with the label as its message.
		throw new AssertionError(label);
	}

	@Test
	public void overlayAndFullScreenPagesShowWhatTheyAreGiven() throws Exception {
		App app = new App();
		app.activity.showBuyScreen();
		Intent overlay = shadowOf(app.activity).getNextStartedActivity();
		WebOverlayActivity buy = Robolectric.buildActivity(WebOverlayActivity.class, overlay).setup().get();
		WebView web = buy.findViewById(R.id.webView);
		// The buy overlay gets its HTML as data rather than a URL, so the shadow's last loaded
		// data is compared with the string resource.
		assertEquals(app.activity.getString(R.string.html_buy), shadowOf(web).getLastLoadData().data);
		// The 100 dp padding goes through Utils.dp2px, so the check holds at any screen density.
		assertEquals(Utils.dp2px(100), buy.findViewById(R.id.rootView).getPaddingTop());
		Object dataProvider = shadowOf(web).getJavascriptInterface("dataProvider");
		// Page script can call only methods marked with JavascriptInterface, so the mark is
		// checked before the value is read by reflection.
		assertTrue(dataProvider.getClass().getMethod("getDeviceId").isAnnotationPresent(JavascriptInterface.class));
		assertEquals(AppParams.deviceId, dataProvider.getClass().getMethod("getDeviceId").invoke(dataProvider));
		WebOverlayActivity page = Robolectric.buildActivity(WebOverlayActivity.class,
				WebOverlayActivity.createLaunchIntent(app.activity, "http://backend.example/about", 0)).setup().get();
		assertEquals("http://backend.example/about", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		ResultWebView timeline = app.timeline();
		assertFalse(timeline.getSettings().getSavePassword());
		TellalioWebViewClient client = timeline.getTellalioWebViewClient();
		// onPageFinished is fired by hand; after it, a vendor.example URL gets a _headers query
		// parameter, and loading that host's resources adds the JSMediator bridge while another
		// host's resources remove it.
		client.onPageFinished(timeline, timeline.getUrl());
		timeline.loadUrl("https://vendor.example/page");
		assertTrue(shadowOf(timeline).getLastLoadedUrl().startsWith("https://vendor.example/page?_headers="));
		client.onLoadResource(timeline, "https://vendor.example/app.js");
		assertNotNull(shadowOf(timeline).getJavascriptInterface("JSMediator"));
		timeline.loadUrl("http://other.example/");
		client.onLoadResource(timeline, "http://other.example/app.js");
		assertNull(shadowOf(timeline).getJavascriptInterface("JSMediator"));
		TellalioWebView bare = new TellalioWebView(app.activity);
		bare.setRegistrationCallback(app.activity.registrationCallback);
		// Without its web client enabled the view refuses deferred script, and once enabled
		// executeJavascript gives back the fallback "none" here.
		assertFalse(bare.execAfterFinished("javascript:go()"));
		bare.enableWebViewClient(app.activity);
		assertEquals("none", bare.executeJavascript("answer", "none"));
		// A window: prefix makes the client open the rest of the link in a RegistrationWebView,
		// whose web view is the first child of its holder.
		timeline.getTellalioWebViewClient().shouldOverrideUrlLoading(timeline, "window:http://backend.example/mobileui/zones.jsp");
		Intent window = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(RegistrationWebView.class.getName(), window.getComponent().getClassName());
		RegistrationWebView full = Robolectric.buildActivity(RegistrationWebView.class, window).setup().get();
		TellalioWebView fullWeb = (TellalioWebView) ((ViewGroup) full.findViewById(R.id.webView_holder)).getChildAt(0);
		assertEquals("http://backend.example/mobileui/zones.jsp", shadowOf(fullWeb).getLastLoadedUrl());
	}

	@Test
	public void sharingListsTheTargetsAndStartsTheChosenOne() {
		shareTargets();
		// Share gets only the bpm; the expected text below shows the message built around 72 with
		// a leading space and a fixed short link.
		Share share = Robolectric.buildActivity(Share.class, new Intent().putExtra(Share.EXTRA_BPM, 72)).setup().get();
		ListView list = (ListView) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Twitter", ((ResolveInfo) list.getAdapter().getItem(0)).nonLocalizedLabel);
		assertEquals("Facebook", ((ResolveInfo) list.getAdapter().getItem(1)).nonLocalizedLabel);
		Intent mail = pick(list, "Mail");
		assertEquals("com.example.mail.ComposeActivity", mail.getComponent().getClassName());
		assertEquals(" My Instant Heart Rate: 72. Measured with Android App http://short.example/share", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.isFinishing());

		App app = new App();
		// The page's message is JSON with a default text, a Twitter text and a Facebook text and
		// link, URL-encoded after the tellalio:share: prefix.
		String message = "{\"text\":\"My heart rate is 72\",\"twitter\":\"72 bpm\",\"facebook\":{\"text\":\"72\",\"link\":\"http://www.pulse-app.example\"}}";
		app.timeline().getTellalioWebViewClient().shouldOverrideUrlLoading(app.timeline(), "tellalio:share:" + Uri.encode(message));
		Intent shareIntent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
		ShareActivity general = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
		list = (ListView) ((ViewGroup) general.findViewById(android.R.id.content)).getChildAt(0);
		// Twitter gets its own field rather than the default text.
		assertEquals("72 bpm", pick(list, "Twitter").getStringExtra(Intent.EXTRA_TEXT));
		// Since pick only peeks, the Twitter intent is cleared before a fresh ShareActivity is
		// built from the same intent for Facebook.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		general = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
		list = (ListView) ((ViewGroup) general.findViewById(android.R.id.content)).getChildAt(0);
		pick(list, "Facebook");
		// Facebook is started for a result through FacebookShareActivity, with the page's link
		// passed as an extra.
		Intent facebook = shadowOf(general).getNextStartedActivityForResult().intent;
		assertEquals("http://www.pulse-app.example", facebook.getStringExtra(FacebookShareActivity.EXTRA_LINK));
		FacebookShareActivity post = Robolectric.buildActivity(FacebookShareActivity.class, facebook).setup().get();
		assertFalse("Facebook can't be reached: the login fails and the post waits", post.isFinishing());
	}
}
