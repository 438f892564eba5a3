/*
 * Builds Volley JSON requests for BaseTask. createRequest takes the method, URL and params from
 * the subclass, may rewrite an http URL to https, form-encodes the params into the body and
 * applies BaseTask's headers and content type. Redirects are followed with a bare GET, and retries
 * are logged.
 */
package com.lib.volley.net.task;

import android.text.TextUtils;

import com.android.volley.Request;
import com.lib.volley.net.NetworkManager;
import com.lib.volley.net.NetLog;
import com.lib.volley.net.json.JsonObjectRequest;
import com.lib.volley.net.model.NameValuePair;
import com.lib.volley.net.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 使用json解析的任务<br/> 
 * 
 */
public abstract class JsonTask extends BaseTask<JSONObject> {

    private static final String TAG = "TaiUJsonTask";
    
	/**
	 * The redirect is sent as a GET with an empty body and without getHeaders or the content type.
	 * Because it reuses the same listeners, its errors and further redirects go back through
	 * BaseTask's errorListener.
	 */
	@Override
	protected boolean handleRedirect(String location) {
		NetLog.debug(TAG, "Location: " + location);
		Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, location, "", getSuccessListener(), getErrorListener());
		NetworkManager.getInstance().add(request, this, false);
		
		// Always true, so BaseTask never delivers the redirect response as an error.
		return true;
	}
	
	@Override
    protected void onRetry(int retryNumber, Request<JSONObject> nextRequest) {
        super.onRetry(retryNumber, nextRequest);
        NetLog.warn(TAG, "Retry --- " + retryNumber + " , " + nextRequest.toString());
    }
	
    @Override
    public Request<JSONObject> createRequest() {
        // createRequest is called again for each retry, so the subclass getters are read anew each
        // time.
        int method = getMethod();
        
        String url = getUrl();
        // Returning null makes execute log and stop, and in the retry path it makes the error get
        // delivered instead.
        if (TextUtils.isEmpty(url)) {
            NetLog.error("getRequest", "url is empty.");
            return null;
        }
        
        //做https改造
        if (shouldUpgradeToHttps()) {
        	url = toHttps(url);
        }
        
        String body = getBody();
                
        JsonObjectRequest requestObject = new JsonObjectRequest(method, url, body, getSuccessListener(), getErrorListener());
        requestObject.addHeaders(getHeaders());
        requestObject.setBodyContentType(getContentType());
        
        // Any method other than GET, for example PUT, is logged as "post".
        String prefix = method == Request.Method.GET ? "get" : "post";
        StringBuilder msg = new StringBuilder(prefix).append(" : ").append(url).append("\n")
        									         .append("request body : ").append(body);
        NetLog.info(TAG, msg.toString());
        
        return requestObject;
    }
    
    private String toHttps(String url) {
		String scheme = UrlUtils.getScheme(url);
		if (TextUtils.isEmpty(scheme)) {
			return url;
		} else if (scheme.equals("http")) { //只改造 http 链接
			String tail = url.substring(scheme.length());
			return "https" + tail;
		} else {
			return url;
		}
	}
    
    public abstract int getMethod();
    
    public abstract String getUrl();
    
    /**
     * Subclasses may override this to send a body other than the form-encoded params.
     */
    public String getBody() {
        return encodeParams(getParams());
    }
    
    public abstract List<NameValuePair> getParams();
    
    /**
     * Values are URL-encoded as UTF-8 but names are copied as they are. For [("q","a
     * b"),("k",null)] the result is "q=a+b&k=". A null or empty list gives "".
     */
    private static String encodeParams(List<NameValuePair> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }

        StringBuilder encodedParams = new StringBuilder();
        int size = params.size();
        for (int i = 0; i < size; i++) {
            NameValuePair param = params.get(i);
            String value = param.getValue();
            String encodedValue = "";
            if (!TextUtils.isEmpty(value)) {
                try {
                    encodedValue = URLEncoder.encode(value, "utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // utf-8 has to be valid, so ignore exception and send the original param.
                    NetLog.debug("buildRequestBody", uee);
                    encodedValue = param.getValue();
                }
            }
            encodedParams.append(param.getName());
            encodedParams.append('=');
            encodedParams.append(encodedValue);
            // The '&' goes only between pairs, so there is no trailing separator.
            if (i < (size - 1)) {
                encodedParams.append('&');
            }
        }
        return encodedParams.toString();
    }
    
    /*
	是否开启https改造
	 */
	protected boolean shouldUpgradeToHttps() {
		// Off by default, so URLs are used as given.
		return false;
	}
}
