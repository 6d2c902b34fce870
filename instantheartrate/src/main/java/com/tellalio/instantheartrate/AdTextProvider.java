package com.tellalio.instantheartrate;

/**
 * The text of the buy screen, as the online settings give it under "adText"; null when they give
 * none.
 */
public class AdTextProvider {

	public static String getNewAdText() {
		return AppParams.preferences.getString("adText", null);
	}
}
