/*
 * Runs the take-number screen. Through the NumberView listener, a submitted person number either
 * closes the screen or goes out as a TakeNumTask. The marquee is shown only when parameters saved
 * earlier under SP_SYSTEM_PARAMS carry non-empty marquee text. The reply can arrive through either
 * onJsonTaskResult or onStringTaskResult; both check the same request id. On success, both show
 * the number, type and meal time in a toast, clear the inputs and pass the print data to
 * SpeechPrintHelper. Back key presses do nothing, so the back key cannot leave this screen.
 */
package com.zalrilio.hquc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.task.JsonTask;
import com.lib.volley.net.task.StringTask;
import com.zalrilio.hquc.R;
import com.zalrilio.hquc.SpeechPrintHelper;
import com.zalrilio.hquc.TaiUActivity;
import com.zalrilio.hquc.activity.model.SystemParamInfo;
import com.zalrilio.hquc.activity.model.TakeNumberInfo;
import com.zalrilio.hquc.queue.TakeNumTask;
import com.zalrilio.hquc.utils.Preferences;
import com.zalrilio.hquc.view.MarqueeTextView;
import com.zalrilio.hquc.view.numview.NumberView;
import com.zalrilio.hquc.view.numview.NumberOperListener;

import java.util.Map;

public class TakeNumberActivity extends TaiUActivity {
	private NumberView numberView;
	private MarqueeTextView marqueeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_num_layout);
		initViews();
	}

	private void initViews() {
		numberView = (NumberView) findViewById(R.id.v_number_view);
		// The view is given clerk type "C". submitTakeNumber forwards whatever clerkType the
		// listener reports.
		numberView.setClerktype(this, "C");
		numberView.setNumberOperListener(new NumberOperListener() {
			// Search input from the number view is ignored on this screen.
			@Override
			public void onSearch(String tableTypeCode, String searchText) {
			}

			@Override
			public void onTakeNumberWithClerk(String personNumber, String mobileNumber,
					String clerkType) {
				// This input code closes the take-number screen
				if ("111589".equals(personNumber)) {
					finish();
				} else {
					submitTakeNumber(personNumber, mobileNumber, clerkType);
				}
			}

			@Override
			public void onAutoTakeNumber() {
				Intent intent = new Intent(TakeNumberActivity.this,
						TakeNumberActivity.class);
				startActivity(intent);
			}
		});
		marqueeView = (MarqueeTextView) findViewById(R.id.v_marquee_textview);
		// This depends on SysDataSearchActivity having stored parameters earlier. If nothing is
		// stored, or the stored object is of another type, the marquee stays hidden.
		Object paramInfo = Preferences.getInstance().getObject(
				"SP_SYSTEM_PARAMS");
		if (paramInfo != null && paramInfo instanceof SystemParamInfo) {
			SystemParamInfo systemParamInfo = (SystemParamInfo) paramInfo;
			String marqueeText = systemParamInfo.getMarqueeText();
			if (!TextUtils.isEmpty(marqueeText)) {
				// The chain sets one text and its options, then builds and starts the scroll
				// before the view is made visible.
				marqueeView.setTexts(new String[] { marqueeText }).setSpeed(5.0f).setMode(0)
						.setLoop(false).build().start();
				marqueeView.setVisibility(View.VISIBLE);
			} else {
				marqueeView.setVisibility(View.GONE);
			}
		} else {
			marqueeView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onJsonTaskResult(JsonTask callTask, NetResult result) {
		// 272 identifies the take-number request
		if (callTask.getRequestId() == 272) {
			if (result.isSuccess()) {
				TakeNumberInfo numberInfo = new Gson().fromJson(result
						.getData().toString(), TakeNumberInfo.class);
				// A null parse result skips both the toast and printing, but the inputs are still
				// cleared.
				if (numberInfo != null) {
					showToast(numberInfo.jhno + numberInfo.ntype + "取号成功"
							+ "\n就餐时间：" + numberInfo.shifttime);
				}
				numberView.clearInputs();
				if (numberInfo != null) {
					SpeechPrintHelper.printData(this, numberInfo.prndata,
							numberInfo.prnurl, numberInfo.prnTips);
				}
			} else {
				showToast(result.getMessage());
			}
		}
	}

	@Override
	public void onStringTaskResult(StringTask callTask, NetResult result) {
		if (callTask.getRequestId() == 272)

		{

			if (result.isSuccess()) {
				// Only a Map payload is handled. On success with any other data type, nothing is
				// shown and the inputs are kept.
				if (result.getData() instanceof Map) {
					Map<String, Object> data = (Map<String, Object>) result
							.getData();
					showToast("" + data.get("jhno") + data.get("ntype") + "取号成功"
							+ "\n就餐时间：" + data.get("shifttime"));
					if (numberView != null)
						numberView.clearInputs();
					String prnurl = (String) data.get("prnurl");
					// The print tips text is passed only when a print URL is present; otherwise an
					// empty string goes to SpeechPrintHelper.
					SpeechPrintHelper.printData(this, (String) data.get("prndata"),
							prnurl, TextUtils.isEmpty(prnurl) ? "" : "扫码实时查询排队情况");
				}
			} else {
				showToast(result.getMessage());
			}
		}
	}

	// The back key is ignored on this screen
	@Override
	public void onBackPressed() {
	}

	/**
	 * Request id 272 must match both result handlers, which ignore every other id.
	 */
	private void submitTakeNumber(String personNumber, String mobileNumber, String clerkType) {
		TakeNumTask takeNumTask = new TakeNumTask();
		takeNumTask.setRequestId(272);
		takeNumTask.setParams(personNumber, mobileNumber, clerkType);
		takeNumTask.setPriority(1);
		takeNumTask.setTag("正在发送数据，请稍候……");
		executeTask(takeNumTask);
	}

}
