/*
 * A web view for a share/promotion page that stays hidden until load() finds an active network
 * connection. When online, it loads one of two fixed share-page URLs, picked by
 * AppParams.isFullFeatured, and becomes visible. When offline, it stays invisible and clears its
 * content. isOnline() asks the connectivity service through the activity stored at construction.
 */
package com.tellalio.instantheartrate.promo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;

import com.tellalio.android.common.web.TellalioWebView;
import com.tellalio.android.common.web.TellalioWebViewClient;
import com.tellalio.instantheartrate.AppParams;
import com.tellalio.android.common.Log;

/**
 * WebView object that displays share page  with promotion offers etc.
 * 
 *
 */
public class PromoWebView extends TellalioWebView {

	private static final String LOG_TAG="PromoWebView";
	private Activity activity;
	
	/**
	 * Starts invisible with a transparent background, so nothing shows until load() decides
	 * whether there is a page to display.
	 */
	public PromoWebView(Activity context) {
		super(context, null, 0);
		this.activity=context;
		setVisibility(View.INVISIBLE);
		setBackgroundColor(Color.TRANSPARENT);
		setWebViewClient(new TellalioWebViewClient(this.activity));
	}
	
	/**
	 * Any exception is caught and leaves the result false, including the null network info
	 * returned when no network is active.
	 */
	public boolean isOnline() {
		boolean isOnline=false;
		try{
			ConnectivityManager cm = 
				(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			isOnline = cm.getActiveNetworkInfo().isConnected();
		}catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(LOG_TAG,"isOnline: "+( isOnline ? "Yes" : "No" ));
		return isOnline;
	}
	
	
	public void load() {
		
		Log.i(LOG_TAG,"Loading promo WebView");
		
		if(isOnline()) {
			
				String url=null;
				
				if(AppParams.isFullFeatured)
				//full
				url="https://promotions.example/promotion/full/share.jsp";
				else
				//free
				url="https://promotions.example/promotion/free/share.jsp";
				
				Log.i(LOG_TAG,"Loading URL: "+url);
				loadUrl(url);
				setVisibility(View.VISIBLE);
			
		} else {

			setVisibility(View.INVISIBLE);
			// Clears any page loaded on an earlier online call, so hidden stale content is not
			// kept.
			clearView();
		}
	}
	
}
