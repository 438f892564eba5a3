/*
 * Callback contract: an integer download progress, then a completion signal.
 */
package com.zalrilio.hquc.update.listener;

public interface UpdateListener {
    
    /**
     * 更新下载进度
     * @param progress 进度
     */
    public void onProgress(int progress);

	/**
	 * 更新成功
	 */
	public void onComplete();
}
