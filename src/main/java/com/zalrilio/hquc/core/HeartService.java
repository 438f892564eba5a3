/*
 * Polls the table queue in the background for as long as the service lives. One second after
 * creation, and then five seconds after each run ends, it asks a new TableQueueRequester for the
 * queue, but only while the SP_LIFECYCLE_MAIN preference is true (true when unset). Each run
 * schedules the next one on the single-thread scheduler, so runs never overlap. onDestroy stops
 * the chain.
 */
package com.zalrilio.hquc.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrilio.hquc.utils.Logger;
import com.zalrilio.hquc.utils.Preferences;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 心跳服务
 * 
 */
public class HeartService extends Service {
	private final String tag = "HeartService";
	private volatile int beatCount = 0;
	private ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(1);
	
	// 心跳间隔 5秒
	private final int intervalSeconds = 5;

	Runnable heartTask = new Runnable() {

		@Override
		public void run() {
			try{
			if (Preferences.getInstance().getBoolean("SP_LIFECYCLE_MAIN", true)){
				new TableQueueRequester().requestQueue();
			}
			} catch (Exception e) {
				Logger.debug(tag, " HeartService = " + e.getMessage());
				e.printStackTrace();
			} finally {
				// 继续执行任务
				beatCount++;
				Logger.debug(tag, " HeartService Time = " + beatCount );
				// Rescheduling in finally keeps the polling going after an exception. The five
				// seconds count from the end of this run, not its start.
				scheduler.schedule(heartTask, intervalSeconds, TimeUnit.SECONDS);
			}
		}
	};

	/**
	 * 启动心跳任务
	 */
	@Override
	public void onCreate() {
		// 1秒后开始
		scheduler.schedule(heartTask, 1, TimeUnit.SECONDS);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		scheduler.shutdownNow();
		scheduler = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
