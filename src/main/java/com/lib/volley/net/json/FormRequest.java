/*
 * Base Volley request that carries one string body. For GET the body is appended to the URL as a
 * query string; for other methods it is sent as UTF-8 bytes with a form-urlencoded type unless
 * setBodyContentType replaces it. Responses are decoded with the charset from Content-Type, UTF-8
 * by default, then logged and handed to the subclass's parseBody. Encoding and JSON failures
 * become ParseError, and the retry policy allows no retries.
 */
package com.lib.volley.net.json;

import android.os.Build;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lib.volley.net.NetLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * RequestForm , can set String as payload
 */
@SuppressWarnings({"deprecation"})
public abstract class FormRequest<T> extends Request<T> {

    // Built once when the class loads, so a later change of locale is not reflected. getHeaders
    // sends it on every request.
    public static final String USER_AGENT = "Mozilla/5.0(Linux; U;ACME-APP;CLIENT; Android "
            + Build.VERSION.RELEASE
            + "; "
            + Locale.getDefault().getLanguage()
            + "; "
            + Build.MODEL
            + ") AppleWebKit/533.0 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

    private static final String FORM_CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s", "utf-8");

    // The same map is filled by addHeaders and returned by getHeaders, so a caller who edits the
    // returned map edits this one.
    private final Map<String, String> headers = new HashMap<String, String>();

    private final String body;

    @SuppressWarnings("deprecation")
	private Listener<T> listener;

    // Stays the form type unless setBodyContentType is given a non-empty value.
    private String bodyContentType = FORM_CONTENT_TYPE;

    public FormRequest(int method, String url, String body, Listener<T> listener,
                       ErrorListener errorListener) {
        super(method, url, errorListener);

        this.listener = listener;
        this.body = body;

        // The first RetryPolicy argument is fixed at 20000 here. The other constructor takes it
        // from timeoutMs.
        setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
    }

    public FormRequest(int method, String url, String body, Listener<T> listener,
                       ErrorListener errorListener, int timeoutMs) {
        super(method, url, errorListener);

        this.listener = listener;
        this.body = body;

        // Zero retries means a single attempt, so the backoff multiplier never takes effect;
        // timeoutMs bounds that one attempt.
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1.0f));
    }

    public String getUrl() {
        StringBuffer result = new StringBuffer(super.getUrl());

        // GET: the body goes into the query string
        if(getMethod() == Method.GET) {
            // A null or empty body leaves the URL as is. Otherwise the body is appended verbatim,
            // not encoded, so "a=1&b=2" yields url?a=1&b=2, or url?q=1&a=1&b=2 after a query.
            if(!TextUtils.isEmpty(body)) {
                // The separator depends on whether the base URL already holds a '?'.
                result.append(result.indexOf("?") < 0 ? "?" : "&");
                result.append(body);
            }
        }

        return result.toString();
    }

    // A null or empty map is ignored; keys already present are overwritten by later values.
    public void addHeaders(Map<String,String> headers) {
        if(headers != null && !headers.isEmpty()) {
            this.headers.putAll(headers);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // Put on every call, so a User-Agent passed to addHeaders is always replaced by the
        // constant.
        headers.put("User-Agent",USER_AGENT);
        return headers;
    }

    // Volley calls this when the request finishes. Dropping the reference lets the listener and
    // what it captures be garbage collected.
    @SuppressWarnings("deprecation")
    protected void onFinish() {
        super.onFinish();
        // After this, deliverResponse delivers nothing.
        listener = null;
    }

    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

	@Override
    public String getPostBodyContentType() {
        // Both forwarders go through getBodyContentType and getBody, so an override changes both.
        return getBodyContentType();
    }

    @Override
    public byte[] getPostBody() {
        return getBody();
    }

    // A null or empty type is ignored and the current type is kept.
    public final void setBodyContentType(String contentType){
        if(!TextUtils.isEmpty(contentType)){
            bodyContentType = contentType;
        }
    }

    @Override
    public String getBodyContentType() {
        return bodyContentType;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body gives null, which Volley takes as a request with no body.
            return body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.d("Unsupported Encoding while trying to get the bytes of %s using %s",
                    body, "utf-8");
            return null;
        }
    }

    /**
     * 自定义转化抽象方法
     *
     * @param str
     * @return 由子类实现
     * @throws JSONException
     */
    protected abstract T parseBody(String str) throws JSONException;

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            Map<String, String> headers = response.headers;
            final String charset = parseCharset(headers, "utf-8");
            // A charset name that Java does not know makes this throw
            // UnsupportedEncodingException, which becomes a ParseError below.
            String body = new String(response.data, charset);

            // The whole decoded body is logged whenever NetLog is enabled.
            NetLog.debug("AcmeRequest", body);

            // Cache headers come from the response, so a cached entry follows the server's caching
            // headers when shouldCache is set.
            return Response.success(parseBody(body), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * get response charset
     *
     * @param headers reponse headers
     * @param defaultCharset default charset
     * @return Charset
     */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        // The lookup uses this exact key, so a header stored under another letter case is not
        // found and the default is used.
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            // For "application/json; charset=ISO-8859-1" the parts are "application/json" and "
            // charset=ISO-8859-1". Index 0, the media type, is skipped; the second part trims and
            // splits into "charset" and "ISO-8859-1", which is returned. An upper-case "Charset"
            // does not match.
            String[] params = contentType.split(";");
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2 && pair[0].equals("charset"))
                    return pair[1];
            }
        }
        return defaultCharset;
    }
}
