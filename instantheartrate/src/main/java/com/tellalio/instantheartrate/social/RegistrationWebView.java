/*
 * Hosts a TellalioWebView that loads the URL given as EXTRA_URL and waits for the page to issue a
 * "returnJson" command. The command's second part is stored under "JSON" in the result intent and
 * the activity finishes with RESULT_OK; Registration.resultParser reads it. Closing, or failing to
 * read the URL, finishes without a result so the caller sees RESULT_CANCELED. A progress dialog is
 * shown while pages load.
 */
package com.tellalio.instantheartrate.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellalio.android.common.web.TellalioWebView;
import com.tellalio.android.common.web.TellalioWebViewClientCallback;
import com.tellalio.instantheartrate.R;

/**
 * Third-party registration webview - returns the response JSON in the result
 * intent on the "returnJson" command
 * 
 */
public class RegistrationWebView extends Activity implements
		TellalioWebViewClientCallback {
	private ImageView close;
	private LinearLayout main;

	private ProgressDialog progressDialog;

	private TellalioWebView webView;

	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TRIGGER = "trigger";

	public static final String EXTRA_TOKEN = "oauth_token";
	public static final String EXTRA_ID = "oauth_id";
	public static final String EXTRA_VERIFIER = "oauth_verifier";

	/**
	 * Request codes for startActivityForResult; Registration's onActivityResult and resultParser
	 * check REQUEST_TWITTER and REQUEST_FACEBOOK.
	 */
	public static final int REQUEST_TWITTER = 5001;
	public static final int REQUEST_FACEBOOK = REQUEST_TWITTER + 1;
	public static final int REQUEST_EMAIL = REQUEST_TWITTER + 2;

	private Intent result = new Intent();

	public RegistrationWebView() {
	}


	@Override
	public void onTellalioCommand(WebView view, String[] command) {
		// Only a two-part command named returnJson ends the activity; other commands are ignored
		// and the page keeps running.
		if (command.length == 2 && command[0].equals("returnJson")) {
			result.putExtra("JSON", command[1]);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	@Override
	public void onError(int errorCode, String description, String failingUrl) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.full_screen_webview);

		// Created up front so onProgress can call isShowing before any dialog has been shown.
		progressDialog = new ProgressDialog(this);

		// Reference layout components
		main = (LinearLayout) findViewById(R.id.webView_holder);
		close = (ImageView) findViewById(R.id.webView_close);

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Create layout
		webView = new TellalioWebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Add dynamic components

		webView.setCallback(this);
		// Registers this activity as the callback first, so commands and progress reach it once
		// loading starts.
		webView.standardInit(this, "RegistrationWebView");

		main.addView(webView);

		try {
			Bundle extras = getIntent().getExtras();
			String url = extras.getString(EXTRA_URL);
			webView.loadUrl(url);
		} catch (Exception e) {
			// Reached when the launching intent has no extras, which ends the activity with the
			// default RESULT_CANCELED.
			finish();
		}

	}

	@Override
	public void onPageFinished(WebView view, String url) {

	}

	@Override
	public void onPageEnd() {

	}

	@Override
	public void onPageStarted(WebView view, String url) {

	}

	@Override
	public void onProgress(int progress) {
		try {
			// Below 100 percent a cancelable dialog is shown once and reused until progress
			// reaches 100, when it is dismissed.
			if (progress < 100) {
				if (!progressDialog.isShowing()) {
					progressDialog = ProgressDialog.show(this, "Loading",
							"Loading", true);
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(true);
				}
			} else
				progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReturn(String url) {

	}

	@Override
	public void onShareRequested() {
		// Not used
	}
}
