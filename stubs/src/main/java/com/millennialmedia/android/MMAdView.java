/*
 * Stand-in for the Millennial Media ad SDK, an ad service that can't be had: an empty view that
 * serves no ads.
 */
package com.millennialmedia.android;

import android.app.Activity;
import android.widget.FrameLayout;

public class MMAdView extends FrameLayout {
	public MMAdView(Activity context, String apid, String adType, int refreshInterval) {
		super(context);
	}

	public void callForAd() {
	}

	public void halt() {
	}
}
