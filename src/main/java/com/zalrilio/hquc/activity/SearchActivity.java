/*
 * Looks up a queue number for one table type and offers to cancel it. The type list comes from
 * MainActivity's intent, minus its trailing history entry. A NumberView search sends a
 * GetQueueTask with id 258, and a successful reply is parsed into QueueInfo. Only the first
 * queueinfo entry is shown in a SearchResultDialog, whose left button sends a CancelTask for that
 * entry's i_pdno.
 */
package com.zalrilio.hquc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.task.JsonTask;
import com.zalrilio.hquc.R;
import com.zalrilio.hquc.TaiUActivity;
import com.zalrilio.hquc.activity.model.QueueInfo;
import com.zalrilio.hquc.activity.model.TableTypeInfoModel;
import com.zalrilio.hquc.custom.SearchResultDialog;
import com.zalrilio.hquc.queue.CancelTask;
import com.zalrilio.hquc.queue.GetQueueTask;
import com.zalrilio.hquc.utils.Toaster;
import com.zalrilio.hquc.view.numview.NumberOperListener;
import com.zalrilio.hquc.view.numview.NumberView;

import java.util.List;

/**
 * 排队号查询页面
 */
public class SearchActivity extends TaiUActivity implements View.OnClickListener {

	private NumberView numberView;
	/**
	 * Filled from the intent in initTableData and may be null when no list was passed.
	 */
	List<TableTypeInfoModel> tableTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_layout);
		initTitleBar();

		initNumberView();

		initTableData();
	}

	private void initTitleBar() {
		findViewById(R.id.iv_back).setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("排队号查询");
		titleText.setVisibility(View.VISIBLE);
	}

	private void initNumberView() {
		numberView = (NumberView) findViewById(R.id.v_number_view);
		numberView.setNumberOperListener(new NumberOperListener() {

			@Override
			public void onSearch(String tableTypeCode, String searchText) {
				// 查询排队号
				queueQuery(tableTypeCode, searchText);
			}

			@Override
			public void onTakeNumberWithClerk(String personNumber, String mobileNumber, String clerkType) {
				// 不需要
			}

			@Override
			public void onAutoTakeNumber() {
				// 不需要
			}
		});
	}

	private void initTableData() {
		tableTypes = getIntent().getParcelableArrayListExtra("INTENT_FOR_TABLE_DATA");
		// 除去最后添加的历史栏
		if (tableTypes != null && tableTypes.size() > 1) {
			numberView.setSearchView(true, tableTypes.subList(0, tableTypes.size() - 1));
		} else {
			numberView.setSearchView(true, tableTypes);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	public void onJsonTaskResult(JsonTask task, NetResult result) {

		switch (task.getRequestId()) {
		case 258:// 其他业务：获取
			if (result.isSuccess()) {
				final QueueInfo queue = (new Gson()).fromJson(result.getData().toString(), QueueInfo.class);

				// A null parse, a missing list or an empty list all show the same no-record toast.
				if (queue == null || queue.queueinfo == null || queue.queueinfo.isEmpty()) {
					Toaster.show(this, "查询无该排队");
				} else {
					final SearchResultDialog dialog = new SearchResultDialog(this);
					dialog.setListener(new SearchResultDialog.OnButtonClickListener() {
						@Override
						public void onLeftClick() {
							// The queue from the reply is captured by the listener, so cancelling
							// uses the same entry the dialog showed.
							sendRecall(queue.queueinfo.get(0).i_pdno);
							dialog.dismiss();
						}

						@Override
						public void onRightClick() {
							dialog.dismiss();
						}
					});

					// Built only from the first entry: mobile, c_jhno, waitnum and minus (in
					// minutes).
					String message = "您查询手机号码为：" + queue.queueinfo.get(0).c_mobile + "\n排队号码为：" + queue.queueinfo.get(0).c_jhno + "\n状态：前面等待桌数：" + queue.queueinfo.get(0).waitnum + "\n已等待时间为：" + queue.queueinfo.get(0).minus + "分钟";

					dialog.showMessage(message);
				}

			} else {
				// A literal "null" message or an empty one gives the same no-record text; any
				// other message is shown as is.
				if ("null".equals(result.getMessage())) {
					// 查询无记录无须对队列进行操作
					showToast("查询无该排队");
				} else {
					showToast(TextUtils.isEmpty(result.getMessage()) ? "查询无该排队" : result.getMessage());
				}

			}
			break;
		}
	}

	/**
	 * 撤回，发送指令，取消排队
	 */
	private void sendRecall(int pdno) {
		CancelTask cancel = new CancelTask();
		// The request id identifies the task, as in queueQuery.
		cancel.setRequestId(260);
		// Sends the i_pdno of the first entry from the last search.
		cancel.setQueueNumber(pdno);
		cancel.setPriority(1);
		cancel.setTag("正在发送数据，请稍候……");
		executeTask(cancel);
	}

	/**
	 * 排队查询，发送查询指令
	 */
	private void queueQuery(String tableTypeCode, String searchText) {
		GetQueueTask queue = new GetQueueTask();
		// 258 routes the reply to the matching case in onJsonTaskResult.
		queue.setRequestId(258);
		queue.prepare(tableTypeCode, "", searchText);
		queue.setPriority(1);
		queue.setTag("正在发送数据，请稍候……");
		executeTask(queue);
	}
}
