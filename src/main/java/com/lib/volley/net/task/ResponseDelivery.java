/*
 * Moves task results and errors onto the thread of the given Handler. Each delivery is wrapped in
 * a DeliveryRunnable. When it runs, it ends the task with the result. For an error it first calls
 * NetworkManager.dispatchError, then the task's parseError, then ends the task. An optional
 * callback runs after either case.
 */
package com.lib.volley.net.task;

import android.os.Handler;

import com.lib.volley.net.NetworkManager;
import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.model.TaiUNetError;

import java.util.concurrent.Executor;

public class ResponseDelivery {
	
	private final Executor executor;

    public ResponseDelivery(final Handler handler) {
        // Make an Executor that just posts to the handler.
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }
    
    public void deliverResult(BaseTask<?> task, NetResult result) {
        deliverResult(task, result, null);
    }
    
    /**
     * The callback runs on the handler thread after finishWithResult.
     */
    public void deliverResult(BaseTask<?> task, NetResult result, Runnable runnable) {
        executor.execute(new DeliveryRunnable(task, result, runnable));
    }
    
    public void deliverError(BaseTask<?> task, TaiUNetError error) {
        executor.execute(new DeliveryRunnable(task, error, null));
    }
    
    @SuppressWarnings("rawtypes")
	private class DeliveryRunnable implements Runnable {
		
		private final NetResult result;
		
		private final TaiUNetError error;
		
		private final Runnable callback;
		
		private final BaseTask task;
		
		/**
		 * Two constructors fill exactly one of result or error, and that choice picks the branch
		 * in run.
		 */
		public DeliveryRunnable(BaseTask task, NetResult result, Runnable callback) {
            this.result = result;
            this.callback = callback;
            this.task = task;
            this.error = null;
        }
		
		public DeliveryRunnable(BaseTask task, TaiUNetError error, Runnable callback) {
            this.error = error;
            this.result = null;
            this.callback = callback;
            this.task = task;
        }

		@Override
		public void run() {
			// The result is checked first. If both are null, for example when deliverResult gets a
			// null result, the task is never finished and only the callback runs.
			if (result != null) {
                task.finishWithResult(result);
            } else if (error != null) {
                // The shared dispatchError hook runs before the task turns the error into its own
                // NetResult.
                NetworkManager.getInstance().dispatchError(task, error);
                NetResult errorResult = task.parseError(error);
                task.finishWithResult(errorResult);
            }
            
            if (callback != null) {
                callback.run();
            }
		}
		
	}

}
