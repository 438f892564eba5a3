/*
 * Shows and changes the voice-broadcast type for the personal settings page. The stored choice
 * under "personal_setting_for_tts_type" is shown on start, defaulting to "默认". Tapping the row
 * opens a TtsChooseDialog, and a choice is saved, displayed and used to reinitialise speech.
 */
package com.zalrilio.hquc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zalrilio.hquc.R;
import com.zalrilio.hquc.SpeechPrintHelper;
import com.zalrilio.hquc.TaiUActivity;
import com.zalrilio.hquc.custom.TtsChooseDialog;
import com.zalrilio.hquc.utils.Preferences;

/**
 * 个人设置页面
 */
public class PersonalSetting extends TaiUActivity implements View.OnClickListener {

	private View ttsView;
	private TextView ttsTypeText;
	private TtsChooseDialog ttsDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_setting);
		initTitleBar();
		// 语音播报
		initTtsView();

		initTtsType();
	}

	private void initTitleBar() {
		findViewById(R.id.iv_back).setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(R.string.personal_setting);
		titleText.setVisibility(View.VISIBLE);
	}

	/**
	 * 语音播报设置
	 */
	private void initTtsView() {
		ttsView = findViewById(R.id.ll_tts);
		ttsView.setOnClickListener(this);

		ttsTypeText = (TextView) findViewById(R.id.tv_tts_type);
	}

	/**
	 * 读取上次设置
	 */
	private void initTtsType() {
		ttsTypeText.setText(Preferences.getInstance().getString("personal_setting_for_tts_type", "默认"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_tts:
			// 语音播报
			showTtsDialog();
			break;
		default:
			break;
		}
	}

	private void showTtsDialog() {
		// The dialog and its listener are created on the first tap only and reused afterwards.
		if (ttsDialog == null) {
			ttsDialog = new TtsChooseDialog(this);
			ttsDialog.setListener(new TtsChooseDialog.TtsChooseListener() {
				@Override
				public void onTtsChosen(String result) {
					// 记录设置信息
					Preferences.getInstance().putString("personal_setting_for_tts_type", result);
					// The choice is saved before speech is reinitialised below, so initTts can
					// read the new type.
					ttsTypeText.setText(result);
					// 重新初始化语音
					SpeechPrintHelper.initTts(PersonalSetting.this, new Handler());
				}
			});
		}
		ttsDialog.show();
	}
}
