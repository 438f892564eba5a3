/*
 * Builds Volley string requests for BaseTask. It has the same flow as the JSON task: subclass
 * method, URL and params, an optional http to https rewrite, a form-encoded body, and headers plus
 * content type. It also adds a timeout that is passed to each StringRequest. Redirects are
 * followed with a bare GET, and retries are logged.
 */
package com.lib.volley.net.task;

import android.text.TextUtils;

import com.android.volley.Request;
import com.lib.volley.net.NetworkManager;
import com.lib.volley.net.NetLog;
import com.lib.volley.net.json.StringRequest;
import com.lib.volley.net.model.NameValuePair;
import com.lib.volley.net.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Description: 普通的请求任务类<br> 
 * 
 */
public abstract class StringTask extends BaseTask<String> {
	
	private static final String TAG = "TaiUStringTask";
	
	/**
	 * The request timeout, default 20 * 1000, handed to StringRequest.
	 */
	private int timeout = 20 * 1000; //默认超时时间
	
	@Override
	protected boolean handleRedirect(String location) {
		NetLog.debug(TAG, "Location: " + location);
		// The redirect is always sent as a GET with an empty body, without getHeaders, content
		// type or getTimeout. Because it reuses the same listeners, errors and further redirects
		// return through BaseTask.
		Request<String> request = new StringRequest(Request.Method.GET, location, "", getSuccessListener(), getErrorListener());
		// Returning true below keeps BaseTask from delivering the redirect as an error.
		NetworkManager.getInstance().add(request, this, false);
		
		return true;
	}
	
	@Override
    protected void onRetry(int retryNumber, Request<String> nextRequest) {
        super.onRetry(retryNumber, nextRequest);
        NetLog.warn(TAG, "Retry --- " + retryNumber + " , " + nextRequest.toString());
    }
	
    @Override
    public Request<String> createRequest() {
        int method = getMethod();
        
        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            NetLog.error("getRequest", "url is empty.");
            return null;
        }
        
        //做https改造
        if (shouldUpgradeToHttps()) {
        	url = toHttps(url);
        }
        
        String body = getBody();
                
        // The current timeout is read here, so a change made with setTimeout also applies to later
        // retries built by this method.
        StringRequest requestObject = new StringRequest(method, url, body, getSuccessListener(), getErrorListener(), getTimeout());
        requestObject.addHeaders(getHeaders());
        requestObject.setBodyContentType(getContentType());
        
        // Any method other than GET is logged as "post".
        String prefix = method == Request.Method.GET ? "get" : "post";
        StringBuilder msg = new StringBuilder(prefix).append(" : ").append(url).append("\n")
        									  		 .append("request body : ").append(body);
        NetLog.info(TAG, msg.toString());
        
        return requestObject;
    }
    
    /**
     * Has no effect on a request that was already built. It applies from the next createRequest
     * onward.
     */
    public void setTimeout(int timeout) {
		this.timeout = timeout;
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
	
	public int getTimeout() {
		return timeout;
	}
    
    public abstract int getMethod();
    
    public abstract String getUrl();
    
    /**
     * Overriding this replaces the form-encoded params as the body.
     */
    public String getBody() {
        return encodeParams(getParams());
    }
    
    public abstract List<NameValuePair> getParams();
    
    /**
     * Values are UTF-8 URL-encoded, names are not, and a null or empty value gives "name=". For
     * [("a","1"),("b","x y")] the result is "a=1&b=x+y". A null or empty list gives "".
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
            // The separator is added only between pairs.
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
		// Off by default, so createRequest uses the URL unchanged.
		return false;
	}
}
