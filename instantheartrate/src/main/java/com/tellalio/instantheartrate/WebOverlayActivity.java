/*
 * Displays a web page, or an inline HTML string, over a transparent background, pushed down from
 * the top by a margin given in dp. createLaunchIntent packs the two extras that onCreate reads
 * back, so the activity needs both to start. Page scripts can read the device id and version
 * through the object registered as "dataProvider". The activity closes from its close button or
 * when the page asks to close its window.
 */
package com.tellalio.instantheartrate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

public class WebOverlayActivity extends Activity{
	WebView web;
	Button continueButton, closeButton;
	DataProvider dataProvider = new DataProvider();

	/**
	 * The keys "url" and "topMargin" must match the ones onCreate reads. topMargin is in dp and is
	 * turned into pixels by Utils.dp2px for the root view's top padding.
	 */
	public static Intent createLaunchIntent(Context context, String url, float topMargin){
		Intent intent = new Intent(context, WebOverlayActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("topMargin", topMargin);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_overlay);
		web = (WebView)findViewById(R.id.webView);
		web.setBackgroundColor(Color.TRANSPARENT);
		web.addJavascriptInterface(dataProvider,"dataProvider");
		
		// Extras starting with "<" are inline HTML, anything else is a URL
		String url = getIntent().getExtras().getString("url");
		if(url.startsWith("<")){
			web.loadData(url, "text/html", "utf-8");
		}else{
			web.loadUrl(url);
		}
		web.getSettings().setJavaScriptEnabled(true);
		final float topMargin = getIntent().getExtras().getFloat("topMargin");
		final ViewGroup rootView = (ViewGroup) findViewById(R.id.rootView); 
		rootView.setPadding(0, Utils.dp2px(topMargin), 0, 0);
		
		closeButton = (Button) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});
        final WebOverlayActivity activity = this;

		// onCloseWindow runs when page script closes its window, and it ends the activity the same
		// way the close button does.
		web.setWebChromeClient(new WebChromeClient() {
			public void onCloseWindow(WebView w) {
				activity.finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	class DataProvider{
		@JavascriptInterface
		public String getDeviceId(){
			return AppParams.deviceId;
		}
		@JavascriptInterface
		public String getVersion(){
			return AppParams.version;
		}
	}
}
