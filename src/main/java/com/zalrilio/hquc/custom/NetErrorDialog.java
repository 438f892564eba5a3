package com.zalrilio.hquc.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalrilio.hquc.R;

/**
 *  网络错误弹窗提示
 */
public class NetErrorDialog extends Dialog implements android.view.View.OnClickListener {

	private TextView titleView;
	private Button leftButton;
	private Button rightButton;

	NetErrorListener listener;
	private Context context;
	public NetErrorDialog(Context context) {
		super(context, R.style.dialog_net);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_net_err_layout);

		titleView = (TextView) findViewById(R.id.tv_cdialog_title);
		leftButton = (Button) findViewById(R.id.btn_cdialog_left);
		rightButton = (Button) findViewById(R.id.btn_cdialog_right);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();

		params.gravity = Gravity.CENTER;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Outside touches don't close it. Either button notifies the listener and then dismisses.
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cdialog_left:
			if (listener != null) {
				listener.onLeftClick();
			}
			break;
		case R.id.btn_cdialog_right:
			if (listener != null) {
				listener.onRightClick();
			}
			break;
		}
		this.dismiss();
	}
	


	/**
	 * Shows first, since the views are looked up in onCreate and stay null until the first show.
	 * Only the right button remains, labelled with str_ok. An empty msg keeps the layout's own
	 * title text. With cancelable false, Back does not close it.
	 */
	public void showMessage(String msg, boolean cancelable) {
		this.setCancelable(cancelable);
		this.show();
		leftButton.setVisibility(View.GONE);
		rightButton.setText(R.string.str_ok);
		if (!TextUtils.isEmpty(msg)) {
			titleView.setText(msg);
		}
	}

	public void setListener(NetErrorListener listener) {
		this.listener = listener;
	}

	public interface NetErrorListener {
		void onLeftClick();

		void onRightClick();
	}
}
