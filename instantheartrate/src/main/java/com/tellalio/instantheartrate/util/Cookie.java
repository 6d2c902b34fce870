/*
 * Builds a cookie value that packs several key-value pairs into one. Each key and value is
 * URL-encoded when it is added, and the joined pairs are encoded again in toString. For example,
 * name c with the pairs a=1 and b=2 gives c=a%3D1%26b%3D2.
 */
package com.tellalio.instantheartrate.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A cookie for a URL whose value is a set of named values, sent URL-encoded as name=k1=v1&k2=v2.
 */
public class Cookie {

	private final String url;
	private final String name;
	private final StringBuilder values = new StringBuilder();

	public Cookie(String url, String name) {
		this.url = url;
		this.name = name;
	}

	public Cookie addValue(String key, String value) {
		if (values.length() > 0)
			values.append('&');
		values.append(encode(key)).append('=').append(encode(value));
		return this;
	}

	public Cookie addValue(String key, int value) {
		return addValue(key, String.valueOf(value));
	}

	public String getUrl() {
		return url;
	}

	private static String encode(String text) {
		try {
			// String.valueOf turns a null into the text "null", so a null value is sent as that
			// word rather than throwing.
			return URLEncoder.encode(String.valueOf(text), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return name + "=" + encode(values.toString());
	}
}
