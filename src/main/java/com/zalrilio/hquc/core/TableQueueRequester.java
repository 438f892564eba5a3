/*
 * Builds a GetQueueTask for the table type stored under SP_CHOOSE_TABLE_TYPE (empty when unset)
 * and sends it with request id 258. When the reply comes back, the result is posted on the default
 * EventBus. Each task stays in pendingRequests from the moment it is sent until its result
 * arrives.
 */
package com.zalrilio.hquc.core;

import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.task.BaseTask;
import com.zalrilio.hquc.base.ParamBase;
import com.zalrilio.hquc.queue.GetQueueTask;
import com.zalrilio.hquc.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 排队查询
 * 
 * 
 */
public class TableQueueRequester {

	private BaseTask.ResultListener listener = new BaseTask.ResultListener() {
		@Override
		public <T> void onResult(BaseTask<T> task,
				NetResult result) {
			// Removes the finished task that track added, so the list holds only requests that are
			// still waiting for a reply.
			pendingRequests.remove(task);
			// Only tasks tagged with request id 258 have their result posted, as a ParamBase carrying
			// that same value.
			if (task.getRequestId() == 258) {
				de.greenrobot.event.EventBus.getDefault().post(new ParamBase(258, result));
			}
		}
	};
	private List<Object> pendingRequests = new ArrayList<Object>();

	public void requestQueue() {
		GetQueueTask task;
		task = new GetQueueTask();
		task.setRequestId(258);
		String tableType = Preferences.getInstance().getString("SP_CHOOSE_TABLE_TYPE", "");
		task.prepare(tableType, "", "");
		task.setResultListener(listener);
		track(task);
	}

	/** Make a volley request. */
	private <T> void track(BaseTask<T> task) {
		if (task != null) {
			task.execute();
			pendingRequests.add(task);
		}
	}
}
