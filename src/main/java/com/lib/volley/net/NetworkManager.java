/*
 * Process-wide singleton that holds the application Context and, built on first use, a Volley
 * RequestQueue running over an OkHttp-backed stack. init must run before add, otherwise
 * getRequestQueue throws NullPointerException. add tags a request, sets its caching and enqueues
 * it. dispatchError hands task failures to an optional ErrorListener, and the ready flag is only
 * stored and returned for callers.
 */
package com.lib.volley.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.lib.volley.http.OkHttpStack;
import com.lib.volley.http.RequestQueueFactory;
import com.lib.volley.net.model.TaiUNetError;
import com.lib.volley.net.task.BaseTask;
import com.lib.volley.net.task.ResponseDelivery;

import okhttp3.OkHttpClient;

/**
 * network manager
 */
public class NetworkManager {

    private static NetworkManager instance = null;
    
    private Context context;
    /**
     * Created with each manager, bound to a Handler on the main looper.
     */
    public ResponseDelivery dispatcher = new ResponseDelivery(new Handler(Looper.getMainLooper()));
    private RequestQueue requestQueue;
    private OkHttpStack httpStack;
    
    private ErrorListener errorListener;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Nothing in this class sets this flag; it only holds what setReady last stored.
     */
    private boolean ready = false;
    public final boolean isReady() {
        return ready;
    }
    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * 是否开启调试模式
     */
    public void setDebug(boolean debug) {
        VolleyLog.DEBUG = debug;
    }

    /**
     * The stack uses an OkHttpClient with default builder settings. The two-argument factory call
     * gives the default disk cache size and starts the queue.
     */
    private RequestQueue getRequestQueue() {
        if (context == null) {
            throw new NullPointerException("do you forget to call init when your application create ?");
        }
        if (requestQueue == null) {
        	httpStack = new OkHttpStack(new OkHttpClient.Builder()
                    .build());
			requestQueue = RequestQueueFactory.newRequestQueue(context,
        			httpStack);
        }
        return requestQueue;
    }

    /**
     * Adds the specified request to the current request queue.
     *
     * @param <T>     response bean type
     * @param request request
     * @param tag     object tag
     */
    public <T> void add(Request<T> request, Object tag, boolean shouldCache) {
        // The tag lets a group of requests be cancelled together through
        // RequestQueue.cancelAll(tag).
        request.setTag(tag);
        request.setShouldCache(shouldCache);
        getRequestQueue().add(request);
    }
    
    /**
     * With no listener registered the error is dropped with no effect.
     */
    public final <T> void dispatchError(BaseTask<T> task, TaiUNetError error){
        if (errorListener != null) {
            errorListener.onError(task, error);
        }
    }

    public interface ErrorListener {
        <T> void onError(BaseTask<T> task, TaiUNetError error);
    }
}
