/*
 * Shows the system parameter list. onCreate sets the layout and builds the title bar, then
 * attaches an empty SysDataAdapter to the list and sends one parameter request. The reply arrives
 * in onJsonTaskResult, which parses the data with Gson into SystemParamInfo and passes its
 * parminfo list to the adapter. It also saves the whole object under the SP_SYSTEM_PARAMS
 * preference key. TakeNumberActivity later reads that key to build its marquee text, so the saved
 * copy outlives this screen.
 */
package com.zalrilio.hquc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.task.JsonTask;
import com.zalrilio.hquc.R;
import com.zalrilio.hquc.TaiUActivity;
import com.zalrilio.hquc.activity.adapter.SysDataAdapter;
import com.zalrilio.hquc.activity.model.SystemParamInfo;
import com.zalrilio.hquc.queue.SystemParamTask;
import com.zalrilio.hquc.utils.Preferences;

public class SysDataSearchActivity extends TaiUActivity implements
        View.OnClickListener {
    private ListView listView;
    private SysDataAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysdata_layout);
        initTitleBar();
        // initList must run before loadData, since the result handler calls adapter.setItems and
        // needs the adapter in place.
        initList();
        loadData();
    }

    private void loadData() {
        requestSysData();
    }

    private void initTitleBar() {
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.sys_data_search);
    }


    private void initList() {
        listView = (ListView) findViewById(R.id.lv_sysdata);
        adapter = new SysDataAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onJsonTaskResult(JsonTask callTask, NetResult result) {
        // 265 identifies the system parameter request
        if (callTask.getRequestId() == 265 && result.isSuccess()) {
            // A failed request or a reply without parminfo leaves the list unchanged and writes no
            // preference; no message is shown for a failure here.
            SystemParamInfo paramInfo = new Gson().fromJson(result.getData()
                    .toString(), SystemParamInfo.class);
            if (paramInfo != null && paramInfo.parminfo != null) {
                adapter.setItems(paramInfo.parminfo);
                // The key string must match the one TakeNumberActivity reads. The object is stored
                // only when parminfo is present.
                Preferences.getInstance().putObject("SP_SYSTEM_PARAMS", paramInfo);
            }
        }
    }

    private void requestSysData() {
        SystemParamTask sysDataTask = new SystemParamTask();
        sysDataTask.prepareRequest();
        // The result handler matches on this value, so it must equal the 265 checked in
        // onJsonTaskResult.
        sysDataTask.setRequestId(265);
        sysDataTask.setPriority(1);
        sysDataTask.setTag("正在发送数据，请稍候……");
        executeTask(sysDataTask);
    }
}
