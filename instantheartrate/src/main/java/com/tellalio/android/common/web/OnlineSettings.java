package com.tellalio.android.common.web;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class OnlineSettings {
	
	private static ArrayList<BasicNameValuePair> get(String url) {
		ArrayList<BasicNameValuePair> res = new ArrayList<BasicNameValuePair>();
		try {
			URI uri;
			uri = new URI(url);
			URL u = uri.toURL();
			URLConnection c = u.openConnection();
			c.connect();
			InputStream inputStream = c.getInputStream();
			BufferedReader bufferReader = new BufferedReader(
					new InputStreamReader(inputStream));

			bufferReader.close();
			inputStream.close();
		} catch (Exception e2) {

		}
		return res;
	}
	/**
	 * Pass any arguments, they will be attached to the query. 
	 * @param encodedPath path and base url, or just a path
	 * @param context pass this, to attach headers or set to null, to just append the parameters, like in a browser.
	 */
	public static ArrayList<BasicNameValuePair> get(String encodedPath,
			ArrayList<BasicNameValuePair> params, Context context) {
		try {
			Uri.Builder builder = new Uri.Builder();
			builder.encodedPath(encodedPath);
			if (params != null && params.size() > 0) {
				for (int j = 0; j < params.size(); j++) {
					BasicNameValuePair p = params.get(j);
					builder.appendQueryParameter(p.getName(), p.getValue());
				}
			}

			String finalUrl = builder.toString();
			if (context != null) 
				finalUrl = TellalioHeaders.get(context).attach(finalUrl);
		
			return get(finalUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<BasicNameValuePair>();

	}

}
