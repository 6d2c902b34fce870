package com.tellalio.android.common.web;

import android.content.Context;

import com.tellalio.android.common.util.Device;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Any request that is sent to the trusted servers has to contain several Headers.
 * This class aims at keeping track of these headers and attaching them, encoded
 * as JSON, to the query of each request URL.
 *
 */
public class TellalioHeaders {
    private static final String LOG_TAG = "TellalioHeaders";

    public static final String X_CLIENT_VERSION = "X-Client-Version";

    public static final String X_CLIENT_ID = "X-Client-ID";

    public static final String X_DEVICE_UUID = "X-Device-UUID";

    public static final String AUTHENTICATION = "Authentication";

    private HashMap<String, String> pairs;

    private HashMap<String, Boolean> trustedHosts;

    private Iterator<String> trustedHostsIterator;

    private String compiledHeaders;

    private static TellalioHeaders headers;

    private TellalioHeaders(final Context context) {
        pairs = new HashMap<String, String>();
        pairs.put(X_CLIENT_VERSION, Device.version(context));
        pairs.put(X_CLIENT_ID, Device.packageName(context));
        pairs.put(X_DEVICE_UUID, Device.id(context));

        // list of all trusted hosts for these headers
        this.trustedHosts = new HashMap<String, Boolean>();
        this.trustedHosts.put("vendor.example", true);
        this.trustedHosts.put("vendor-api.example", true);
        this.encode();
    }

    private void encode() {
        final JSONObject jsonObject = new JSONObject();
        try {
            for (final String key : this.pairs.keySet()) {
                jsonObject.put(key, this.pairs.get(key));
            }
            this.compiledHeaders = jsonObject.toString();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the only instance of the object (Singleton)
     *
     * @param context
     * @return
     */
    public static TellalioHeaders get(final Context context) {
        init(context);
        return headers;
    }

    private static void init(final Context context) {
        if (headers == null) {
            headers = new TellalioHeaders(context);
        }
    }

    public String getHeader(final String key) {
        return pairs.get(key);
    }

    public void addHeader(final String key, final String value) {
        this.pairs.put(key, value);
        this.encode();
    }

    /**
     * Returns the URL after attaching the headers if allowed
     *
     * @param url
     *            the link to attach to
     * @return the same link with parameters, leaves the same if fails
     */
    public String attach(final String url) {
        return this.attach(url, false);
    }

    /**
     * Returns the URL after attaching the headers if allowed
     *
     * @param url
     *            the link to attach to
     * @param force
     *            if set, the URI will be attached regardless the list of
     *            trusted host check
     * @return the same link with parameters, leaves the same if fails
     */
    public String attach(final String url, final boolean force) {
        String ret = url;
        try {
            final URI uri = new URI(url);
            final String host = uri.getHost();
            if (host != null) {
                if (this.isTrusted(host) || force) {
                    final List<NameValuePair> params = new ArrayList<NameValuePair>(
                            URLEncodedUtils.parse(uri, "UTF-8"));
                    final BasicNameValuePair headers = new BasicNameValuePair(
                            "_headers", this.compiledHeaders);
                    params.add(headers);
                    ret = URIUtils.createURI(uri.getScheme(), uri.getHost(),
                            uri.getPort(), uri.getPath(),
                            URLEncodedUtils.format(params, "UTF-8"),
                            uri.getFragment()).toString();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Check if the current host is trusted to attach the headers. This is
     * checked using the trustedHosts list.
     *
     * @param host
     * @return true if need to attach the headers.
     */
    public boolean isTrusted(final String host) {
        this.trustedHostsIterator = this.trustedHosts.keySet().iterator();
        final String normalizedHost = host.toLowerCase(java.util.Locale.US);
        while (this.trustedHostsIterator.hasNext()) {
            final String trustedHost = this.trustedHostsIterator.next();
            if (normalizedHost.equals(trustedHost)
                    || normalizedHost.endsWith("." + trustedHost)) {
                return true;
            }
        }
        return false;
    }

}
