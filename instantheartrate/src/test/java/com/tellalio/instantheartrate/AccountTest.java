/*
 * Drives the Registration screen under Robolectric against a backend that the Servers rule starts
 * for each test. email opens a new screen, walks to the e-mail form, submits an address and waits
 * in real time until the loading view hides. token waits for the screen to finish with RESULT_OK
 * and reads its access_token extra. The first test goes through registering, a bad address, a
 * wrong password, recovery and login, then hands the token to the main app. The second goes
 * through the Twitter page and the Facebook button.
 */
package com.tellalio.instantheartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tellalio.android.common.web.TellalioWebView;
import com.tellalio.instantheartrate.social.Registration;
import com.tellalio.instantheartrate.social.RegistrationWebView;

import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The rule starts the backend before each test and stops it after, so every token looked up
	 * here comes from this test's own server.
	 */
	@Rule
	public final Servers servers = new Servers();
	private Registration screen;

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private boolean shows(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The e-mail form, the address sent to the server. */
	private void email(String address) throws InterruptedException {
		// A new activity for each call means no field or error text carries over from an earlier
		// form.
		screen = Robolectric.buildActivity(Registration.class).setup().get();
		click(R.id.register_intro_existing);
		click(R.id.register_email);
		type(R.id.register_set_email, address);
		click(R.id.register_login_next);
		// register_loading shows while the request runs. Waiting until it hides lets the next
		// assertion see the server's answer.
		App.waitFor(() -> !shows(R.id.register_loading));
	}

	private String token() throws InterruptedException {
		// The screen hands back its result as it finishes, so the result code is read only once it
		// is finishing.
		App.waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent().getStringExtra("access_token");
	}

	@Test
	public void registerLogInRecoverAndTheAppKnowsTheLogin() throws Exception {
		email("ana@mail.example");
		assertTrue("a new address asks for a new password", shows(R.id.register_login_new));
		type(R.id.register_password_new, "secret");
		type(R.id.register_password_repeat, "secret");
		click(R.id.register_login_done);
		// The backend's tokens map links each issued token to its account, here the e-mail
		// address.
		String token = token();
		assertEquals("ana@mail.example", servers.backend.tokens.get(token));

		email("not an address");
		// The field's error text is read only after email has waited for loading to hide.
		assertEquals("Invalid email address!", ((EditText) screen.findViewById(R.id.register_set_email)).getError().toString());

		email("ana@mail.example");
		assertTrue("a known address asks for its password", shows(R.id.register_login_existing));
		type(R.id.register_password_existing, "wrong");
		click(R.id.register_login_done);
		// A failed login also goes through loading, so the error on the password field is set only
		// after it hides.
		App.waitFor(() -> !shows(R.id.register_loading));
		assertEquals("Wrong e-mail address or password", ((EditText) screen.findViewById(R.id.register_password_existing)).getError().toString());
		click(R.id.register_password_forgot);
		// The positive button of the confirm dialog sends the recovery. The toast text shows that
		// the server answered.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> "Password recovery completed".equals(ShadowToast.getTextOfLatestToast()));
		type(R.id.register_password_existing, "secret");
		click(R.id.register_login_done);
		token = token();

		App app = new App();
		// A trigger URL asking for login, given to the timeline web view's client, is expected to
		// start the login screen for a result with request code 5000.
		app.timeline().getTellalioWebViewClient().shouldOverrideUrlLoading(app.timeline(), "tellalio:trigger:tellalio.auth.requestLogin");
		// Returning the token as that result should mark the app logged in and pass the token to
		// the timeline page through a javascript: URL.
		shadowOf(app.activity).receiveResult(app.startedForResult(5000), Activity.RESULT_OK, new Intent().putExtra("access_token", token));
		assertTrue(AppParams.isLoggedIn());
		assertEquals("javascript:$(window).trigger(\"tellalio.auth.login\", \"" + token + "\")", shadowOf(app.timeline()).getLastLoadedUrl());
	}

	@Test
	public void twitterLogsInThroughItsPageAndFacebookCannotBeReached() throws Exception {
		screen = Robolectric.buildActivity(Registration.class).setup().get();
		click(R.id.register_intro_create);
		click(R.id.register_twitter);
		// The Twitter button starts a web screen for a result. Its url extra points at the
		// backend's third-party login with a JSON return.
		Intent page = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("https://backend.example/auth/thirdparty?method=twitter&_returnJson=true", page.getStringExtra("url"));
		RegistrationWebView web = Robolectric.buildActivity(RegistrationWebView.class, page).setup().get();
		// The web view is the first child of webView_holder.
		TellalioWebView view = (TellalioWebView) ((android.view.ViewGroup) web.findViewById(R.id.webView_holder)).getChildAt(0);
		// A returnJson URL carries the page's answer as URL-encoded JSON. Handling it should
		// finish the web screen with that answer as its result.
		view.getTellalioWebViewClient().shouldOverrideUrlLoading(view, "tellalio:returnJson:?json=%7B%22twitter%22%3A%22ana%22%7D");
		assertTrue(web.isFinishing());
		shadowOf(screen).receiveResult(page, Activity.RESULT_OK, shadowOf(web).getResultIntent());
		// The backend records a third-party login as method:name.
		assertEquals("twitter:ana", servers.backend.tokens.get(token()));

		screen = Robolectric.buildActivity(Registration.class).setup().get();
		click(R.id.register_intro_create);
		click(R.id.register_facebook);
		// The Facebook button is expected to leave the screen open with no result set.
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getResultIntent());
	}
}
