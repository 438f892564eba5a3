/*
 * Bottom-anchored picker with three speech-engine choices plus a cancel row. A tap on a choice
 * passes that row's fixed label to the listener, and every tap, cancel included, then dismisses
 * the dialog. Tapping outside the dialog also closes it.
 */
package com.zalrilio.hquc.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zalrilio.hquc.R;

/**
 * TTS选择小弹窗
 */
public class TtsChooseDialog extends Dialog implements View.OnClickListener {
	private LinearLayout baiduLayout, cancelLayout, systemLayout, defaultLayout;

	private TtsChooseListener listener;

	public TtsChooseDialog(Context context) {
		super(context, R.style.dialog_float_up);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_tts_is_dialog);

		baiduLayout = (LinearLayout) findViewById(R.id.ll_baidu);
		systemLayout = (LinearLayout) findViewById(R.id.ll_system);
		defaultLayout = (LinearLayout) findViewById(R.id.ll_setting_default);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		baiduLayout.setOnClickListener(this);
		systemLayout.setOnClickListener(this);
		defaultLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);

		WindowManager.LayoutParams params = this.getWindow().getAttributes();

		params.gravity = Gravity.BOTTOM;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		this.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Each case sends a fixed Chinese label rather than an id, so the code that handles
		// onTtsChosen must compare against these exact strings.
		case R.id.ll_baidu:
			if (listener != null) {
				listener.onTtsChosen("百度");
			}
			break;
		case R.id.ll_system:
			if (listener != null) {
				listener.onTtsChosen("系统");
			}
			break;
		case R.id.ll_setting_default:
			if (listener != null) {
				listener.onTtsChosen("默认");
			}
			break;
		// The cancel row lands here: nothing is reported, and the dialog is only dismissed below.
		default:
			break;
		}
		this.dismiss();
	}

	/**
	 * The listener can be set before or after showing, since onClick reads the field at tap time.
	 * With no listener set, a choice still closes the dialog.
	 */
	public void setListener(TtsChooseListener listener) {
		this.listener = listener;
	}

	public interface TtsChooseListener {
		public void onTtsChosen(String tts);
	}
}
