/*
 * A Volley POST request whose form parameters and JSON reply pass through DatabaseUtil's body
 * encryption. The constructor copies URL query pairs into params and wraps the encrypted form
 * string in a one-entry "data" map. getParams sends that map and getUrl strips the query, so the
 * pairs travel only in the body. parseNetworkResponse decrypts the reply and has Gson map it onto
 * the given Type for the listener.
 */
package com.dorrevik.http;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dorrevik.config.BuildConfig;
import com.dorrevik.db.DatabaseUtil;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class GsonRequest<T> extends BaseRequest<T> {
    private Type type;

    private Response.Listener<T> listener;

    /**
     * Set once from shouldEncrypt, which returns true, so the encrypted branches below are the
     * ones taken.
     */
    private boolean encrypt;
    /**
     * Built once in the constructor, so later changes to params don't reach the body.
     */
    private Map<String, String> encryptedParams;

    private static boolean shouldEncrypt() {
        return true;
    }

    public GsonRequest(final String url, Response.Listener<T> listener, Response.ErrorListener errorListener, Type type) {
        super(url, errorListener);
        this.type = type;
        this.listener = listener;

        encrypt = shouldEncrypt();
        if (encrypt) {
            // Uri.getQueryParameterNames exists only from Honeycomb (API 11); on older builds the
            // query is not copied into params.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Uri uri = Uri.parse(url);
                if (!TextUtils.isEmpty(uri.getQuery())) {
                    if (params == null) {
                        params = new HashMap<String, String>();
                    }
                    // A repeated key keeps only its first value, because getQueryParameter returns
                    // the first match.
                    for (String key : uri.getQueryParameterNames()) {
                        params.put(key, uri.getQueryParameter(key));
                    }
                }
            }

            // Runs after the query copy so the URL pairs are encrypted along with any other
            // params.
            encryptedParams = encryptParams();
        }
    }

    /**
     * Builds a form string with a trailing '&', e.g. {a="x y", b=null} gives "a=x+y&b=&" in
     * HashMap order. It returns null when there are no params.
     */
    private Map<String, String> encryptParams() {
        if (params == null || params.isEmpty()) {
            return null;
        }

        StringBuilder encodedParams = new StringBuilder();
        String paramsEncoding = "UTF-8";
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                String value = entry.getValue();
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                encodedParams.append(URLEncoder.encode(value, paramsEncoding));
                encodedParams.append('&');
            }
        } catch (UnsupportedEncodingException uee) {
            // UTF-8 is a charset every Java platform must support, so this is rethrown unchecked
            // rather than declared.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
        String encryptBody = DatabaseUtil.encryptBody(encodedParams.toString());
        Map<String, String> encryptedParams = new HashMap<String, String>();
        encryptedParams.put("data", encryptBody);
        return encryptedParams;
    }

    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            // The charset comes from the Content-Type header; an unknown charset name falls back
            // to the platform default.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }

        if (encrypt) {
            jsonString = DatabaseUtil.decryptBody(jsonString);
        }

        try {
            GsonBuilder builder = new GsonBuilder();
            builder.serializeNulls();
            return Response.success(builder.create().fromJson(jsonString, type),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Malformed JSON becomes a ParseError for the error listener instead of an exception
            // on the network thread.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected final void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public final String getUrl() {
        String url = super.getUrl();
        if (getMethod() == Method.GET) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (params != null && !params.isEmpty()) {
                for (String name : params.keySet()) {
                    builder.appendQueryParameter(name, params.get(name));
                }
            }
            url = builder.toString();
            if (encrypt) {
                Uri uri = Uri.parse(url);
                if (!TextUtils.isEmpty(uri.getQuery())) {
                    builder = uri.buildUpon();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // clearQuery exists only from Honeycomb; older builds drop the query with
                        // query(null).
                        builder.clearQuery();
                    } else {
                        builder.query(null);
                    }
                    builder.appendQueryParameter("data", DatabaseUtil.encryptBody(uri.getQuery()));
                    url = builder.toString();
                }
            }
        } else if (encrypt) {
            Uri uri = Uri.parse(url);
            if (!TextUtils.isEmpty(uri.getQuery())) {
                Uri.Builder builder = uri.buildUpon();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    builder.clearQuery();
                } else {
                    builder.query(null);
                }
                url = builder.toString();
            }
        }
        return url;
    }

    @Override
    public final String getCacheKey() {
        // For POST with params, the plaintext params are appended to the stripped URL so requests
        // to one URL with different params get distinct cache keys.
        if (getMethod() != Method.POST || params == null || params.isEmpty()) {
            return getUrl();
        }
        Uri.Builder builder = Uri.parse(getUrl()).buildUpon();
        for (String name : params.keySet()) {
            builder.appendQueryParameter(name, params.get(name));
        }
        return builder.toString();
    }

    @Override
    public final Map<String, String> getParams() {
        if (encrypt) {
            // Volley encodes this map into the body, so with encryption on only the "data" entry
            // is sent.
            return encryptedParams;
        }
        return params;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // A fresh map on each call; VERSION_CODE (492) is sent as a string.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("SDK_VERSION", String.valueOf(BuildConfig.VERSION_CODE));
        return headers;
    }
}
