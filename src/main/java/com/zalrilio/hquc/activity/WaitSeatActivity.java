/*
 * Lists current seat waiting information, with a manual refresh. onCreate builds a title bar with
 * a refresh text on the right, attaches an empty WaitInfoAdapter to the list and sends the first
 * WaitSeatInfoTask. Each successful result is parsed by Gson into WaitInfo, and its waitinfo list
 * replaces the adapter's rows. A failure shows the server message as a toast and keeps the old
 * rows. The first load and every refresh both go through requestWaitInfo, so they share one
 * request id and one result path.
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
import com.zalrilio.hquc.activity.adapter.WaitInfoAdapter;
import com.zalrilio.hquc.activity.model.WaitInfo;
import com.zalrilio.hquc.queue.WaitSeatInfoTask;

/**
 * 等位信息查询
 */
public class WaitSeatActivity extends TaiUActivity implements View.OnClickListener {
    /**
     * Filled only from onJsonTaskResult.
     */
    WaitInfoAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_seat_layout);
        initTitleBar();
        // initList must run before loadData, so the adapter exists when the result handler calls
        // setItems.
        initList();
        loadData();
    }

    private void loadData() {
        requestWaitInfo();
    }

    private void initTitleBar(){
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("等位信息");
        TextView rightView = (TextView) findViewById(R.id.tv_right);
        rightView.setText("刷新");
        // The right-hand title text is made visible and clickable only here, where it serves as
        // the refresh control.
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
    }

    private void initList(){
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new WaitInfoAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the back arrow and the refresh text fall to default and are ignored.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // Refresh sends the same request again, and its result goes through
                // onJsonTaskResult like the first load.
                requestWaitInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onJsonTaskResult(JsonTask callTask, NetResult result) {
            // 259 identifies the wait info request
            if(callTask.getRequestId() == 259){
                if(result.isSuccess()){
                    WaitInfo waitInfo = new Gson().fromJson(result.getData().toString(),WaitInfo.class);
                    // A successful reply without a waitinfo list leaves the current rows unchanged
                    // and shows no message.
                    if(waitInfo != null && waitInfo.waitinfo != null){
                        adapter.setItems(waitInfo.waitinfo);
                    }
                }else{
                    showToast(result.getMessage());
                }
            }
    }

    private void requestWaitInfo(){
        WaitSeatInfoTask seatInfoTask = new WaitSeatInfoTask();
        // This value doubles as the request id and must equal the 259 checked in
        // onJsonTaskResult.
        seatInfoTask.setRequestId(259);
        seatInfoTask.prepareRequest();
        // Each refresh builds a new task object, so repeated taps send independent requests with
        // the same id.
        seatInfoTask.setPriority(1);
        seatInfoTask.setTag("正在发送数据，请稍候……");
        executeTask(seatInfoTask);
    }
}
