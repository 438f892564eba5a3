/*
 * Wraps one Volley request in a task. execute builds the request through createRequest, resets the
 * retry state, tells the state listener it started and queues the request on NetworkManager.
 * Volley answers through successListener or errorListener, which pass a parsed result or a
 * TaiUNetError to NetworkManager's dispatcher. The dispatcher then ends the task through
 * finishWithResult, which informs the result listener and then the state listener. A
 * NoConnectionError is retried with a fresh request up to getMaxRetries times, and a 301/302/303
 * response that carries a Location header is offered to handleRedirect first.
 */
package com.lib.volley.net.task;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lib.volley.net.NetworkManager;
import com.lib.volley.net.NetLog;
import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.model.TaiUNetError;

import java.util.Map;

/**
 * Description: 网络请求任务类，主要功能是将volley的{@link Request}封装到此类，从而简化编写网络请求的逻辑<br> 
 * 子类：{@link StringTask}、{@link JsonTask}
 */
public abstract class BaseTask<T> {
	/** set (or override) the content type header */
	protected static final String FORM_CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s", 
			"utf-8");

	/**
	 * Read from getMaxRetries() on each execute and compared with retryCount in errorListener.
	 */
	private int maxRetries; //超时后最大尝试次数
	
	/**
	 * Reset to 0 by execute and increased by one for each NoConnectionError, so a retried request
	 * shares one count.
	 */
	private int retryCount; //超时后尝试次数
	
	private int requestId; //请求标识，结果回调据此区分请求
	
	//任务状态监听
	private StateListener stateListener;
	
	//结果回调接口
	private ResultListener resultListener;
	
	private String tag;
	
	private boolean running;
	
	private Object userData = null;
	
	//该请求是否已取消
	private boolean cancelled = false;
	
	/** 请求优先级 */
	private int priority = 1;
	
	private boolean cacheable = false;
	
	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
	
	public int getRequestId() {
		return requestId;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public int getPriority() {
		return priority;
	}
	
	/**
	 * 是否使用缓存，默认不使用
	 */
	public boolean isCacheable() {
		return cacheable;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getTag() {
		return tag;
	}
	
	public final Response.Listener<T> getSuccessListener() {
		return successListener;
	}
	
	public final Response.ErrorListener getErrorListener() {
		return errorListener;
	}
	
	public final void setResultListener(ResultListener listener) {
		resultListener = listener;
	}
	
	/**
	 * The result listener runs before notifyFinish, so by the time onFinish fires the result has
	 * already been handled and running is false.
	 */
	public void finishWithResult(NetResult result) {
		if(resultListener != null) {
			resultListener.onResult(this, result);
		}
		
		notifyFinish();
	}
	
	public void setStateListener(StateListener listener) {
		stateListener = listener;
	}
	
	public boolean isNetworkAvailable() {
		return NetworkManager.getInstance().isReady();
	}
	
	public String getContentType() {
		return FORM_CONTENT_TYPE;
	}
	
	private Response.Listener<T> successListener = new Response.Listener<T>() {
		@Override
		public void onResponse(T response) {
			// While cancelled is true the response is dropped: no result is delivered and
			// notifyFinish is never called.
			if (cancelled) {
				return;
			}
			// parseResponse runs here, inside the Volley callback, before the result is handed to
			// the dispatcher.
			NetworkManager.getInstance().dispatcher.deliverResult(BaseTask.this, parseResponse(response));
		}
	};
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (cancelled) {
				return;
			}
			
			if (error instanceof NoConnectionError) {
				// Example with getMaxRetries() returning 2: the first and second failures (count 1
				// and 2) queue a new request, and the third (count 3) falls through to
				// deliverError. With the default 0, the first failure is delivered as an error.
				retryCount++;
				if (retryCount <= maxRetries) {
                    
                    Request<T> nextRequest = createRequest();
                    // If createRequest returns null, no retry is queued and the error is delivered
                    // below.
                    if (nextRequest != null) {
                        NetworkManager.getInstance().add(nextRequest, this, isNetworkAvailable());
                        onRetry(retryCount, nextRequest);
                        return;
                    }
                }
			} else {
			    // Without a network response the status is 0, which skips the redirect check.
			    int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
			    if (statusCode == 301 || statusCode == 302 || statusCode == 303) { //重定向
			        String location = error.networkResponse.headers.get("Location");
			        if (!TextUtils.isEmpty(location)) {
			            // Only a true return from handleRedirect stops the error. The base version
			            // returns false, so redirects become errors unless a subclass overrides
			            // it.
			            if (handleRedirect(location)) {
			                return;
			            }
			        }
			    }
			}
			
			NetworkManager.getInstance().dispatcher.deliverError(BaseTask.this, TaiUNetError.error(error));
		}
	};
    
    /**
     * Hook that runs after the retry request is queued. It receives the 1-based retry number.
     */
    protected void onRetry(int retryNumber, Request<T> nextRequest) {
        
    }
    
    /**
     * Returning true means the subclass took over the redirect, and errorListener then delivers no
     * error.
     */
    protected boolean handleRedirect(String location) {
        
        return false;
    }
    
    /**
     * Read once per execute. The default 0 turns retries off.
     */
    protected int getMaxRetries() {
        return 0;
    }
	/**
	 * 获取请求头
	 */
	public Map<String, String> getHeaders() {
		// Subclasses pass this value straight to addHeaders on the request they build.
		return null;
	}

	protected void notifyStart() {
        running = true;
        if (stateListener != null) {
        	stateListener.onStart(this);
        }
    }
    
    protected void notifyFinish() {
        running = false;
        if (stateListener != null) {
        	stateListener.onFinish(this);
        }
    }
	
	/**
	 * 执行网络请求
	 */
	@SuppressWarnings("rawtypes")
	public final void execute() {
        // On a null request execute only logs. notifyStart is never called, so no start, finish or
        // result callbacks follow.
        Request request = createRequest();
        if (request == null) {
            NetLog.error("execute", "request is null.");
            return;
        }

        maxRetries = getMaxRetries();
        retryCount = 0;
        
        // 开始execute 回调
        notifyStart();
        
		// The third argument is the readiness reported by NetworkManager at the moment of queuing.
		NetworkManager.getInstance().add(request, this, isNetworkAvailable());
    }

	/**
	 * 创建请求
	 */
	public abstract Request<T> createRequest();
	
	/**
	 * 解析网络请求通用错误
	 */
	public abstract NetResult parseError(TaiUNetError error);
	
	/**
	 * 解析请求返回数据
	 */
	public abstract NetResult parseResponse(T response);
	
	/**
	 * Receives notifyStart and notifyFinish, which bracket each execute that builds a request.
	 */
	public interface StateListener {
		
		public <T> void onStart(BaseTask<T> task);
		
		public <T> void onFinish(BaseTask<T> task);
	}

	/**
	 * Receives the NetResult from finishWithResult, for both parsed responses and parsed errors.
	 */
	public interface ResultListener {

		public <T> void onResult(BaseTask<T> task, NetResult result);
	}
	
}
