/*
 * Signs the user in or registers them by Twitter, Facebook or email, and hands an access token
 * back to the caller as the "access_token" extra with RESULT_OK, or ends with RESULT_CANCELED.
 * Network requests run on plain worker threads that never touch views. Each posts a Message to
 * RegistrationHandler, whose handleMessage runs on the main thread and calls one completion method
 * to update the screen and hide the loading overlay. Email login takes two steps: submitEmail asks
 * whether the address is registered and emailChecked reveals the matching password fields, then
 * startLogin sends the credentials. Twitter goes through RegistrationWebView and onActivityResult,
 * and Facebook goes through the FacebookShare authorize callback.
 */
package com.tellalio.instantheartrate.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellalio.android.common.Log;
import com.tellalio.android.common.social.FacebookShare;
import com.tellalio.android.common.web.TellalioJsonConnection;
import com.tellalio.instantheartrate.R;
import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Registration extends Activity {

	public static final int REQUEST_REGISTRATION = 5000;
	/**
	 * launchRegistration switches on these values but only has cases for Twitter and Facebook; the
	 * email button calls showLogin directly.
	 */
	public static final int REGISTRATION_TWITTER = 0x1;
	public static final int REGISTRATION_FACEBOOK = 0x2;
	public static final int REGISTRATION_EMAIL = 0x3;

	private Button loginTwitter;
	private Button loginFacebook;
	private Button loginEmail;
	private Button later;
	private Button later_method;
	private Button intro_new;
	private Button intro_existing;
	private LinearLayout intro;

	private LinearLayout methodSelector;

	private TextView forgot;

	private Button next;
	private Button done;
	private EditText email;
	private EditText passwordExisting;
	private EditText passwordNew;
	private EditText passwordRepeat;

	private LinearLayout emailLogin;
	private LinearLayout emailLoginExisting;
	private LinearLayout emailLoginNew;

	private RelativeLayout loading;

	/**
	 * Built during field initialisation on the thread that creates the activity, so the
	 * no-argument Handler binds to the main looper and messages sent from worker threads are
	 * handled on the UI thread.
	 */
	private RegistrationHandler handler = new RegistrationHandler();
	private ImageButton close;

	/**
	 * Stays null until the Facebook button is pressed; onActivityResult checks for null before
	 * forwarding results to it.
	 */
	private FacebookShare facebookShare;

	private ScrollView parent;

	/**
	 * Main-thread receiver for all worker-thread replies; each what code is routed to exactly one
	 * completion method.
	 */
	private class RegistrationHandler extends Handler {

		public static final int WHAT_EMAIL_CHECK = 0x13370001;
		public static final int WHAT_PASSWORD_CHECK = 0x13370002;
		public static final int WHAT_PASSWORD_RECOVER = 0x13370003;
		public static final int WHAT_FACEBOOK_REGISTER = 0x13370004;
		public static final int WHAT_NETWORK_ERROR = 0x13370005;

		public RegistrationHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle b;
			switch (msg.what) {
			case RegistrationHandler.WHAT_EMAIL_CHECK:
				emailChecked(msg.arg1);
				break;
			case RegistrationHandler.WHAT_PASSWORD_CHECK:
				b = msg.getData();
				// Defaults apply when the bundle lacks a key: code 401 makes endLogin treat the
				// reply as a failure, and a missing token becomes the empty string.
				int code = 401;
				String errorDetail = "Network error";
				String accessToken = "";
				if (b != null) {
					if (b.containsKey("code")) {
						code = b.getInt("code");
					}
					if (b.containsKey("errorDetail")) {
						errorDetail = b.getString("errorDetail");
					}
					if (b.containsKey("accessToken")) {
						accessToken = b.getString("accessToken");
					}
				}

				endLogin(code, errorDetail, accessToken);
				break;
			case RegistrationHandler.WHAT_PASSWORD_RECOVER:
				b = msg.getData();
				// Same defaults as the login case; passwordRecover always sets both keys, so these
				// only matter if the bundle is empty.
				code = 401;
				errorDetail = "Network error";
				if (b != null) {
					if (b.containsKey("code")) {
						code = b.getInt("code");
					}
					if (b.containsKey("errorDetail")) {
						errorDetail = b.getString("errorDetail");
					}
				}
				passwordRecoverComplete(code, errorDetail);
				break;
			case RegistrationHandler.WHAT_FACEBOOK_REGISTER:
				// The Facebook worker sends this only after it has put access_token in the bundle;
				// its failures arrive as WHAT_NETWORK_ERROR instead.
				facebookRegistrationCompleted(msg.getData().getString(
						"access_token"));
				break;
			case RegistrationHandler.WHAT_NETWORK_ERROR:// Networkerror
				// Any worker exception lands here; the form is left as it was so the user can
				// retry.
				toggleLoading(false);
				Toast.makeText(Registration.this, "Network error.",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	/**
	 * 0 invalid email 1 exists 2 free 3 network error
	 * 
	 * @param i
	 */
	private void emailChecked(int i) {
		// Result codes come from TellalioJsonConnection.emailExists, carried in msg.arg1 by
		// submitEmail.
		switch (i) {
		case TellalioJsonConnection.EMAIL_INVALID:
			email.setError("Invalid email address!");
			break;
		case TellalioJsonConnection.EMAIL_EXISTS:
			Log.e(">>> EMAIL_EXISTS");
			email.setError(null);
			// Known account: show the single existing-password field, hide the new-account block
			// and Next, so Done or Enter now goes to startLogin.
			emailLoginExisting.setVisibility(View.VISIBLE);
			done.setVisibility(View.VISIBLE);
			emailLoginNew.setVisibility(View.GONE);
			passwordExisting.requestFocus();
			next.setVisibility(View.GONE);
			break;
		case TellalioJsonConnection.EMAIL_NEW:
			Log.e(">>> EMAIL_NEW");
			// Unregistered address: show the new-password and repeat fields instead; startLogin
			// later tells the two cases apart by whether passwordRepeat has text.
			emailLoginNew.setVisibility(View.VISIBLE);
			emailLoginExisting.setVisibility(View.GONE);
			done.setVisibility(View.VISIBLE);
			passwordNew.requestFocus();
			next.setVisibility(View.GONE);
			break;
		case TellalioJsonConnection.EMAIL_ERROR: // Networkerror
			email.setError("Network error!");
			break;
		}
		// Runs after every result, including a value that matches no case, so the overlay never
		// stays up.
		toggleLoading(false);
	}

	/**
	 * 
	 * @param code
	 *            Response code
	 * @param errorDetail
	 */
	private void endLogin(int code, String errorDetail, String accessToken) {
		try {
			// Only 200 is success, as for the password recovery; it finishes with RESULT_OK and
			// accessToken as it came. Any other code puts errorDetail on the password field.
			if (code == 200) {
				passwordNew.setError(null);
				passwordExisting.setError(null);
				Intent result = new Intent();
				result.putExtra("access_token", accessToken);
				setResult(RESULT_OK, result);
				finish();
			} else {
				// Puts the server's message on whichever password field emailChecked left visible;
				// a non-200 reply with no errorDetail shows "Network error".
				EditText target = null;
				if (emailLoginNew.getVisibility() == View.VISIBLE)
					target = passwordNew;
				else
					target = passwordExisting;

				target.setError(errorDetail);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Also runs after finish(), which is harmless because the overlay is only hidden.
		toggleLoading(false);
	}

	/**
	 * Facebook registration completed
	 * 
	 * @param access_token
	 *            Access Token
	 */
	private void facebookRegistrationCompleted(String access_token) {
		// The token came through the handler bundle from the Facebook worker thread; the activity
		// finishes either way, cancelled only if building the result throws.
		toggleLoading(false);

		try {
			Intent result = new Intent();
			result.putExtra("access_token", access_token);
			setResult(RESULT_OK, result);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
			e.printStackTrace();
		}
		finish();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Every result is first passed to the Facebook SDK so the authorization begun in
		// facebookRegistration can complete and reach its callback.
		if (data != null && facebookShare != null
				&& facebookShare.getFacebook() != null)
			facebookShare.getFacebook().authorizeCallback(requestCode,
					resultCode, data);

		// Twitter reply from RegistrationWebView: only RESULT_OK with a token that resultParser
		// can obtain is passed on. A closed web view (which sets no result) or a failed token
		// exchange cancels this activity too.
		if (requestCode == RegistrationWebView.REQUEST_TWITTER) {
			if (resultCode == RESULT_OK) {
				Intent result = resultParser(requestCode, data);
				if (result != null) {
					setResult(RESULT_OK, result);
					finish();
					return;
				}
			}
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout holds several panels (intro, method selector, email login, loading overlay)
		// that the handlers below switch between by visibility.
		setContentView(R.layout.registration);

		loginTwitter = (Button) findViewById(R.id.register_twitter);
		loginFacebook = (Button) findViewById(R.id.register_facebook);
		loginEmail = (Button) findViewById(R.id.register_email);

		close = (ImageButton) findViewById(R.id.register_close);
		done = (Button) findViewById(R.id.register_login_done);

		next = (Button) findViewById(R.id.register_login_next);
		forgot = (TextView) findViewById(R.id.register_password_forgot);

		later = (Button) findViewById(R.id.register_later);
		later_method = (Button) findViewById(R.id.register_later_method);

		intro_new = (Button) findViewById(R.id.register_intro_create);
		intro_existing = (Button) findViewById(R.id.register_intro_existing);

		methodSelector = (LinearLayout) findViewById(R.id.register_selector);
		emailLogin = (LinearLayout) findViewById(R.id.register_login);
		emailLoginExisting = (LinearLayout) findViewById(R.id.register_login_existing);
		emailLoginNew = (LinearLayout) findViewById(R.id.register_login_new);
		intro = (LinearLayout) findViewById(R.id.register_intro);

		loading = (RelativeLayout) findViewById(R.id.register_loading);

		email = (EditText) findViewById(R.id.register_set_email);

		passwordNew = (EditText) findViewById(R.id.register_password_new);
		passwordExisting = (EditText) findViewById(R.id.register_password_existing);

		passwordRepeat = (EditText) findViewById(R.id.register_password_repeat);

		parent = (ScrollView) findViewById(R.id.register_scroll);

		// Start with the overlay hidden and touches passed through.
		toggleLoading(false);

		// Both intro buttons lead to the same method selector; new and existing users are told
		// apart later by the email check.
		intro_new.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				intro.setVisibility(View.GONE);
				methodSelector.setVisibility(View.VISIBLE);
			}
		});

		intro_existing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				intro.setVisibility(View.GONE);
				methodSelector.setVisibility(View.VISIBLE);
			}
		});

		later.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Skipping registration returns RESULT_CANCELED with no data.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		later_method.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		loginTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				launchRegistration(REGISTRATION_TWITTER);
			}
		});

		loginFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				launchRegistration(REGISTRATION_FACEBOOK);
			}
		});
		loginEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				showLogin();
			}
		});

		passwordNew.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(final View v, final int keyCode,
					final KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Enter here moves focus to the repeat field; the flag makes the repeat
					// listener ignore the next key event so this same Enter does not trigger
					// startLogin there.
					passwordNewEnterKey = true;
					passwordRepeat.requestFocus();
					passwordNew.setError(null);
					return true;
				}

				return false;
			}
		});

		passwordRepeat.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(final View v, final int button,
					final KeyEvent event) {
				// Swallow the key event carried over from the Enter on passwordNew
				if (passwordNewEnterKey) {
					passwordNewEnterKey = false;
					return false;
				} else if (button == KeyEvent.KEYCODE_ENTER) {
					startLogin();
					return true;
				}

				return false;
			}
		});
		passwordExisting.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(final View v, final int button,
					final KeyEvent event) {
				// On the existing-account form, Enter in the password field submits directly.
				if (button == KeyEvent.KEYCODE_ENTER) {
					startLogin();
					return true;
				}

				return false;
			}
		});
		// Submit email on Enter
		email.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(final View v, final int button,
					final KeyEvent event) {
				if (button == KeyEvent.KEYCODE_ENTER) {
					submitEmail();
					return true;
				}
				return false;
			}
		});
		// Submit email on any editor action
		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int id,
					final KeyEvent event) {
				// Fires for any editor action id, so the keyboard's action button also starts the
				// email check.
				submitEmail();
				return true;
			}
		});

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				startLogin();
			}
		});
		done.setOnKeyListener(new android.view.View.OnKeyListener() {

			@Override
			public boolean onKey(final View v, final int keyCode,
					final KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					startLogin();
				}
				return false;
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Finishing without setResult leaves the caller with the default RESULT_CANCELED.
				finish();
			}
		});

		forgot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The address is read from the email field both for the prompt and again when Yes
				// is pressed; an empty field is sent as it is.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Registration.this);
				builder.setMessage(
						"Send a password reset link to "
								+ email.getText().toString() + "?")
						.setCancelable(true)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										passwordRecover(email.getText()
												.toString());
										dialog.dismiss();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.dismiss();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Set by Enter on passwordNew and cleared by the next key event on passwordRepeat.
	 */
	boolean passwordNewEnterKey = false;
	int prevH = 0;
	int paddingTopOrig = 0;
	int paddingBottomOrig = 0;


	/**
	 * Request password recovery
	 */
	private void passwordRecover(final String email) {
		// Shows the overlay on the UI thread before the request; passwordRecoverComplete or the
		// network-error branch hides it.
		toggleLoading(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String baseUrl = "https://backend.example/v1/"
						+ "utils?recoverPassword=" + Uri.encode(email);
				try {
					JSONObject response = TellalioJsonConnection.instance().get(baseUrl, null);
					Log.e(response.toString());
					// Defaults used when the response has no meta object, so the reply is treated
					// as a failure with a generic message.
					int code = 401;
					String errorDetail = "Network error";

					if (response.has("meta")) {
						JSONObject meta = response.getJSONObject("meta");

						if (meta.has("code")) {
							code = meta.getInt("code");
						}
						if (meta.has("errorDetail")) {
							errorDetail = meta.getString("errorDetail");
						}
					}
					Bundle b = new Bundle();
					b.putInt("code", code);
					b.putString("errorDetail", errorDetail);
					Message m = new Message();
					m.setData(b);
					m.what = RegistrationHandler.WHAT_PASSWORD_RECOVER;
					// Always sends both code and errorDetail, so the handler's defaults do not
					// apply on this path.
					handler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from the request or JSON access, including reading the
					// response, is reported as a network error.
					handler.sendEmptyMessage(RegistrationHandler.WHAT_NETWORK_ERROR);
				}
			}
		}).start();
	}

	/**
	 * Toast confirmation about password request
	 * 
	 * @param code
	 *            code
	 * @param errorDetail
	 *            errorDetail
	 */
	private void passwordRecoverComplete(final int code,
			final String errorDetail) {
		Toast t = null;
		// Only 200 is success here, as in endLogin.
		if (code == 200)
			t = Toast.makeText(this, "Password recovery completed",
					Toast.LENGTH_SHORT);
		else
			t = Toast.makeText(this, errorDetail, Toast.LENGTH_LONG);
		t.show();
		toggleLoading(false);
	}

	/**
	 * Checks in the background whether the entered email is registered
	 */
	private void submitEmail() {
		toggleLoading(true);
		// The text is read on the UI thread before the worker starts, because views must not be
		// read from another thread.
		final String emailValue = email.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Initialises the shared connection with the application context before instance()
				// is used. startLogin relies on this having happened on the usual path, because
				// its fields only appear after this check.
				TellalioJsonConnection.init(getApplicationContext());
				int result = TellalioJsonConnection.instance().emailExists(
						emailValue);

				Message m = new Message();
				// The result code travels in arg1 with no bundle; emailChecked interprets it.
				m.arg1 = result;
				m.what = RegistrationHandler.WHAT_EMAIL_CHECK;
				handler.sendMessage(m);
			}
		}).start();
	}

	private void facebookRegistration() {
		// A new FacebookShare is created for each tap and kept in the field so onActivityResult
		// can forward the SDK result to it.
		facebookShare = new FacebookShare(this);
		FacebookShare.FacebookShareCallback callback = new FacebookShare.FacebookShareCallback() {

			@Override
			public void onSuccess() {}

			// The callback parameters are not used. The backend credential comes from
			// facebookShare.getTellalioLogin() and is exchanged for a token off the UI thread.
			@Override
			public void onLoginSuccess(final String accesstoken,
					final long expires, final String id) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Same token endpoint and client_credentials grant as the Twitter path in
						// resultParser, keyed by "facebook" instead of "twitter".
						List<NameValuePair> values = new ArrayList<NameValuePair>();
						values.add(new BasicNameValuePair("facebook",
								facebookShare.getTellalioLogin().toString()));
						values.add(new BasicNameValuePair("grant_type",
								"client_credentials"));
						TellalioJsonConnection.init(getApplicationContext());
						JSONObject o = TellalioJsonConnection.instance()
								.get("https://backend.example/v1/token",
										values);

						try {
							Bundle b = new Bundle();
							b.putString("access_token",
									o.getString("access_token"));
							Message m = new Message();
							m.what = RegistrationHandler.WHAT_FACEBOOK_REGISTER;
							m.setData(b);
							handler.sendMessage(m);
						} catch (Exception e) {
							e.printStackTrace();
							// Covers a response without access_token or a failed request, so the
							// user sees the network-error toast.
							handler.sendEmptyMessage(RegistrationHandler.WHAT_NETWORK_ERROR);
						}
					}
				}).start();
			}

			// Errors and cancellations are ignored, leaving the user on the method selector to
			// choose again.
			@Override
			public void onError() {
			}

			@Override
			public void onLoginFacebookError(final FacebookError e) {
			}

			@Override
			public void onLoginDialogError(final DialogError e) {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onLoginCancel() {
			}
		};

		facebookShare.authorize(callback, this);
	}

	private void launchRegistration(final int type) {
		switch (type) {
		case REGISTRATION_TWITTER:
			// The web view runs the third-party flow; REQUEST_TWITTER lets onActivityResult
			// recognise the reply.
			Intent twitter = new Intent(this, RegistrationWebView.class);
			twitter.putExtra(
					RegistrationWebView.EXTRA_URL,
					"https://backend.example/" + "auth/thirdparty?"
							+ "method=twitter&_returnJson=true");
			startActivityForResult(twitter,
					RegistrationWebView.REQUEST_TWITTER);
			break;
		case REGISTRATION_FACEBOOK:
			facebookRegistration();
			break;
		}
	}

	/**
	 * Called from onActivityResult on the main thread. Returns null on any exception, which the
	 * caller turns into RESULT_CANCELED.
	 */
	private Intent resultParser(final int requestCode, final Intent data) {
		Intent result = null;
		try {
			// The "JSON" extra from RegistrationWebView has its "?json=" marker removed and is
			// then URL-decoded; a value like "?json=%7B...%7D" becomes "{...}" before parsing.
			JSONObject o = new JSONObject(URLDecoder.decode(data.getExtras()
					.getString("JSON")
					.replace("?json=", ""), "UTF-8"));
			List<NameValuePair> values = new ArrayList<NameValuePair>();

			// Picks the identity field by request code; any other code sends only grant_type.
			switch (requestCode) {
			case RegistrationWebView.REQUEST_TWITTER:
				values.add(new BasicNameValuePair("twitter", o.get("twitter")
						.toString()));
				break;
			case RegistrationWebView.REQUEST_FACEBOOK:
				values.add(new BasicNameValuePair("facebook", o
						.get("facebook").toString()));
				break;
			}
			values.add(new BasicNameValuePair("grant_type",
					"client_credentials"));
			TellalioJsonConnection.init(getApplicationContext());
			JSONObject token = TellalioJsonConnection.instance().get("https://backend.example/v1/token", values);

			result = new Intent();
			// A token response without access_token throws here, so result stays null.
			result.putExtra("access_token", token.getString("access_token"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Shows the email login form
	 */
	private void showLogin() {

		// Swaps the method selector for the email form and shows the close button and soft
		// keyboard on the email field.
		methodSelector.setVisibility(View.GONE);
		emailLogin.setVisibility(View.VISIBLE);

		email.requestFocus();

		close.setVisibility(View.VISIBLE);

		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(email, InputMethodManager.SHOW_IMPLICIT);

		// Next is wired here rather than in onCreate, so it only submits once the email form is
		// shown; each call replaces the previous listener.
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitEmail();
			}
		});
	}

	private void startLogin() {
		toggleLoading(true);
		// All field values are copied on the UI thread before the worker runs.
		final List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("grant_type", "password"));
		data.add(new BasicNameValuePair("email", email.getText().toString()));
		// A non-empty repeat field means the new-account form: it sends passwordNew plus
		// password2. Otherwise only passwordExisting is sent. For example, repeat "abc" sends both
		// new passwords, and an empty repeat sends the existing one.
		if (passwordRepeat.getText().length() > 0) {
			data.add(new BasicNameValuePair("password", passwordNew.getText()
					.toString()));
			data.add(new BasicNameValuePair("password2", passwordRepeat
					.getText().toString()));
		} else
			data.add(new BasicNameValuePair("password", passwordExisting
					.getText().toString()));

		new Thread(new Runnable() {
			@Override
			public void run() {
				// instance() is used without init; on the usual path submitEmail has already
				// initialised the connection.
				JSONObject response = TellalioJsonConnection.instance().get(
						"https://backend.example/v1/token", data);

				Bundle b = new Bundle();
				try {
					// Log only the status part; the response carries the access token
					Log.e(String.valueOf(response.optJSONObject("meta")));
					// A response without meta or meta.code throws here and goes to the
					// network-error branch, so every WHAT_PASSWORD_CHECK message carries a code.
					b.putInt("code", response.getJSONObject("meta").getInt(
							"code"));
					if (response.has("meta")
							&& response.getJSONObject("meta").has("errorDetail"))
						b.putString("errorDetail", response.getJSONObject(
								"meta").getString("errorDetail"));

					// Only added when present; endLogin then falls back to an empty token.
					if (response.has("access_token"))
						b.putString("accessToken",
								response.getString("access_token"));

					Message m = new Message();
					m.what = RegistrationHandler.WHAT_PASSWORD_CHECK;
					m.setData(b);
					handler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(RegistrationHandler.WHAT_NETWORK_ERROR);
				}
			}
		}).start();
	}

	private void toggleLoading(boolean isActive) {
		if (isActive) {
			loading.setVisibility(View.VISIBLE);
			// While active, the overlay consumes every touch so controls underneath cannot be
			// tapped during a request.
			loading.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		} else {
			loading.setVisibility(View.GONE);
			// When inactive, the overlay is GONE and its listener passes touches on.
			loading.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}
	}
}
