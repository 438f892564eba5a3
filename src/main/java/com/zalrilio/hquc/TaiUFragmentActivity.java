/*
 * Base activity that stays registered with the EventBus for its lifetime and runs network tasks
 * through executeTask. Each task gets the shared state and result listeners. A task with a tag
 * shows that tag as text in a single reused progress dialog while it runs. Results are routed by
 * task class to onStringTaskResult or onJsonTaskResult, which subclasses override;
 * onEventMainThread and onRightClick are empty hooks for subclasses.
 */
package com.zalrilio.hquc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.task.BaseTask;
import com.lib.volley.net.task.JsonTask;
import com.lib.volley.net.task.StringTask;
import com.zalrilio.hquc.base.ParamBase;
import com.zalrilio.hquc.utils.Toaster;

import de.greenrobot.event.EventBus;

/**
 * 所有页面的基类：事件总线注册、网络任务执行与结果分发、加载框
 */
public class TaiUFragmentActivity extends FragmentActivity {

    private ProgressDialog loadingDialog;

    private BaseTask.StateListener stateListener = new BaseTask.StateListener() {
        @Override
        public <T> void onStart(BaseTask<T> task) {
            // 带tag的任务运行时显示加载框，tag即提示文字
            if (task.getTag() != null) {
                showLoading(true, task.getTag());
            }
        }

        @Override
        public <T> void onFinish(BaseTask<T> task) {
            if (task.getTag() != null) {
                dismissLoading();
            }
        }
    };

    private BaseTask.ResultListener resultListener = new BaseTask.ResultListener() {
        @Override
        public <T> void onResult(BaseTask<T> task, NetResult result) {
            // A result from a task that is neither a StringTask nor a JsonTask is dropped here.
            if (task instanceof StringTask) {
                onStringTaskResult((StringTask) task, result);
            } else if (task instanceof JsonTask) {
                onJsonTaskResult((JsonTask) task, result);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps this page receiving
        // ParamBase events for its whole lifetime, including while it is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is destroyed, so a dialog that is still showing is not
        // left attached to a dead window.
        dismissLoading();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(ParamBase paramBase) {
    }

    public void onRightClick() {
    }

    public void onStringTaskResult(StringTask task, NetResult result) {
    }

    public void onJsonTaskResult(JsonTask task, NetResult result) {
    }

    /**
     * Listeners are attached before execute, so that onStart already reaches them.
     */
    public void executeTask(BaseTask<?> task) {
        task.setStateListener(stateListener);
        task.setResultListener(resultListener);
        task.execute();
    }

    public boolean isNetworkConnected() {
        return TaiUApplication.getInstance().getNetConnectService().isConnected();
    }

    public void showToast(CharSequence text) {
        Toaster.show(this, text);
    }

    /**
     * One dialog is created lazily and reused; later calls only update its cancelability and
     * message and show it again.
     */
    public void showLoading(boolean cancelable, String text) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setMessage(text);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
