/*
 * Builds a Volley RequestQueue that is already started, so callers can add requests at once. It
 * pairs a disk cache in a "volley" folder under the app cache directory with a BasicNetwork over
 * the given HTTP stack, or over a default stack chosen by API level. The two-argument overload
 * passes -1 as the size, which leaves the cache at its default size.
 */
package com.lib.volley.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * request queue factory
 */
@SuppressWarnings({"deprecation"})
public class RequestQueueFactory  {

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     */
    @SuppressWarnings("deprecation")
	public static RequestQueue newRequestQueue(Context context, HttpStack stack,
			int diskCacheSize) {
		File cacheDir = new File(context.getCacheDir(), "volley");

		// Fallback agent; a failed package lookup is swallowed and leaves this value in place.
		String userAgent = "volley/0";
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(
					packageName, 0);
			// For example, package "com.example.app" with versionCode 7 gives "com.example.app/7".
			// Only the HttpClientStack branch below uses it.
			userAgent = packageName + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// A null stack is replaced by HurlStack on Gingerbread and later, and by the Apache client
		// with the agent above on older releases.
		if (stack == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				stack = new HurlStack();
			} else {
				stack = new HttpClientStack(
						AndroidHttpClient.newInstance(userAgent));
			}
		}

		BasicNetwork network = new BasicNetwork(stack);

		RequestQueue queue;

		// Any size of zero or more is passed as the cache limit in bytes; -1 or lower keeps
		// DiskBasedCache's default.
		if (diskCacheSize > -1) {
			queue = new RequestQueue(new DiskBasedCache(cacheDir,
					diskCacheSize), network);
		} else {
			queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
		}

		// Starting the queue launches Volley's cache and network dispatcher threads.
		queue.start();

		return queue;
	}
    
    public static RequestQueue newRequestQueue(Context context,
			HttpStack stack) {
		return newRequestQueue(context, stack, -1);
	}
}
