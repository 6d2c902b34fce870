/*
 * An Activity whose whole content is a ShareList filled from one JSON string in the
 * EXTRA_MESSAGE_GENERAL extra. onCreate splits that JSON into a general text, a Facebook JSON
 * payload and a Twitter text, gives each one found to the list under its service key, then starts
 * whatever Intent the list reports and finishes.
 */
package com.tellalio.android.common.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tellalio.android.common.Log;

import org.json.JSONObject;

public class ShareActivity extends Activity {
	
	public final static String EXTRA_MESSAGE_FACEBOOK = "message_facebook";
	public final static String EXTRA_MESSAGE_TWITTER = "message_twitter";
	public final static String EXTRA_MESSAGE_GENERAL = "message_general";
	
	private String message_facebook;
	private String message_twitter;
	private String message_general;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ShareList list = new ShareList(this);
		list.setCacheColorHint(0);
		
		try {
			// The JSON may hold text, link, a facebook object whose text, name and link override
			// the top-level ones, and a twitter string; a parse failure is printed and keeps any
			// fields set before it.
			JSONObject params = new JSONObject(getIntent().getStringExtra(EXTRA_MESSAGE_GENERAL));
			String text = "";
			String link = "";
			
			if (params.has("text")) {
				text = params.getString("text");
				message_general = text;
			}
			
			if (params.has("link")) {
				link = params.getString("link");
			}
			
			if (params.has("facebook")) {
				// name falls back to the general text, not the facebook text
				String name = text;
				if (params.getJSONObject("facebook").has("text")) {
					text = params.getJSONObject("facebook").getString("text");
				}
				if (params.getJSONObject("facebook").has("name")) {
					name = params.getJSONObject("facebook").getString("name");
				}
				if (params.getJSONObject("facebook").has("link")) {
					link = params.getJSONObject("facebook").getString("link");
				}
				
				// json object
				JSONObject p = new JSONObject();
				// For example {"text":"A","facebook":{"text":"B"}} yields description B, name A
				// and an empty link.
				p.put("description", text);
				p.put("link", link);
				p.put("name", name);
				message_facebook = p.toString();
			}
			
			if (params.has("twitter")) {
				message_twitter = params.getString("twitter");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only messages found in the JSON are passed to the list.
		if (message_facebook!=null) list.setMessage(ShareList.SERVICE_FACEBOOK, message_facebook);
		if (message_twitter!=null) list.setMessage(ShareList.SERVICE_TWITTER, message_twitter);
		if (message_general!=null)list.setMessage(ShareList.SERVICE_GENERAL, message_general);

		list.setOnShareListener(new ShareList.OnShareListener() {
			
			@Override
			public void onItemShare(Intent intent, String service, String item) {
				Log.e("onItemShare");
				startActivity(intent);
				finish();
			}
		});
		
		
		setContentView(list);
	}

}
