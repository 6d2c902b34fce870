/*
 * Sends synchronous GET and POST requests over one shared HTTP client, putting request parameters
 * in the URL query and returning the response body as a string, or parsed as JSON by get. The
 * shared object exists only after init(context) has run; instance() returns null before that.
 * emailExists builds on get to classify an address from the server's meta.code. Each request
 * overwrites the request, response and body fields of that one object.
 */
package com.tellalio.android.common.web;

import android.content.Context;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Used to send the requests synchronously.
 * Attaches the parameters if need.
 */
public class TellalioJsonConnection {
    public static final int EMAIL_INVALID = 0, EMAIL_EXISTS = 1,
            EMAIL_NEW = 2, EMAIL_ERROR = 3;

    public static final String ENCODING_UTF_8 = "UTF-8";

    /**
     * Each call builds a new object and replaces the one instance() returns.
     */
    public static void init(final Context context) {
        tellalioJsonConnection = new TellalioJsonConnection(context);
    }

    private DefaultHttpClient httpClient;

    private HttpContext httpContext;

    private HttpPost httpPost;

    private HttpGet httpGet;

    private HttpResponse httpResponse;

    private static TellalioJsonConnection tellalioJsonConnection;

    public static TellalioJsonConnection instance() {
        return tellalioJsonConnection;
    }

    private String ret;

    private TellalioJsonConnection(final Context context) {
        // Connection Initialization
        final HttpParams httpParameters = new BasicHttpParams();
        // Both timeouts are in milliseconds, so a connect or a stalled read gives up after 10
        // seconds and the caller sees a null body.
        final int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        final int timeoutSocket = 10000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        this.httpClient = new DefaultHttpClient(httpParameters);
        this.httpContext = new BasicHttpContext();
    }

    /**
     * Attach parameters to the link
     *
     * @param url
     *            website link
     * @param params
     *            parameters to be added
     * @return same link with parameters
     */
    public String attach(final String url, final List<NameValuePair> params) {
        String ret = url;
        // With null or empty params the url comes back unchanged; any failure building the URI
        // does the same.
        if (params != null && !params.isEmpty()) {
            String pw = null;
            try {
                final URI uri = new URI(url);
                pw = URIUtils.createURI(uri.getScheme(), uri.getHost(),
                        uri.getPort(), uri.getPath(),
                        URLEncodedUtils.format(params, ENCODING_UTF_8),
                        uri.getFragment()).toASCIIString();
                ret = pw;
                com.tellalio.android.common.Log.e(pw);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Checks the email's availability on the server
     *
     * @param email
     *            the email to be checked
     * @return int {0, 1, 2, 3}
     * <p/>
     * Email is invalid - 0
     * <p/>
     * Email is registered - 1
     * <p/>
     * Email isn't registered - 2
     * <p/>
     * Error - 3
     */
    public int emailExists(final String email) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("emailExists", email));
        final JSONObject response = this.get("http://vendor-api.example/v1/utils", params);
        if (response != null) {
            try {
                // Code 200 reads the exists flag and 401 means invalid; any other code, a missing
                // field or a null response falls through to EMAIL_ERROR.
                if (response.getJSONObject("meta").getInt("code") == 200) {
                    return response.getBoolean("exists") ? EMAIL_EXISTS
                            : EMAIL_NEW;
                } else if (response.getJSONObject("meta").getInt("code") == 401) {
                    return EMAIL_INVALID;
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return EMAIL_ERROR;
    }

    public JSONObject get(final String url, final List<NameValuePair> params) {
        JSONObject ret = null;
        // httpGet returns null on any request failure; the JSONObject constructor then throws,
        // which is caught, so both that case and a non-JSON body yield null.
        final String pw = this.httpGet(url, params);
        try {
            ret = new JSONObject(pw);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String httpGet(final String url, final List<NameValuePair> params) {
        // The params travel in the URL query built by attach.
        this.httpGet = new HttpGet(this.attach(url, params));
        this.ret = null;
        try {
            this.httpResponse = this.httpClient.execute(this.httpGet);
            // The body is returned for any HTTP status; only exceptions leave ret null.
            this.ret = EntityUtils.toString(this.httpResponse.getEntity());
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return this.ret;
    }

    public String httpPost(final String url, final List<NameValuePair> params) {
        // As in httpGet, the params go into the URL query, and this request is sent without a
        // body.
        this.httpPost = new HttpPost(this.attach(url, params));
        this.ret = null;
        try {
            this.httpResponse = this.httpClient.execute(this.httpPost);
            this.ret = EntityUtils.toString(this.httpResponse.getEntity());
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return this.ret;
    }
}
