/*
 * Shows a centered search-result dialog whose message text is set by showMessage after show() has
 * run onCreate and bound the views. Each of the two buttons goes to the optional
 * OnButtonClickListener and then dismisses the dialog. With no listener set, a click only
 * dismisses it. Taps outside the dialog do not close it.
 */
package com.zalrilio.hquc.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.zalrilio.hquc.R;

/**
 * 搜索号码结果dialog
 */
public class SearchResultDialog extends Dialog implements  OnClickListener{

	private TextView title;
	private Button leftButton;
	private Button rightButton;
	private View divider;
	OnButtonClickListener listener;
	private TextView message;

	public SearchResultDialog(Context context) {
		super(context, R.style.dialog_normal);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search_number_result);
		
		title			= (TextView) findViewById(R.id.tv_cdialog_title);
		message			= (TextView) findViewById(R.id.tv_message);
		leftButton		= (Button) findViewById(R.id.btn_cdialog_left);
		divider		= findViewById(R.id.view_cdialog_btn_divider);
		rightButton		= (Button) findViewById(R.id.btn_cdialog_right);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		Window dialogWindow = getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER; // set the center of dialog
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btn_cdialog_left:
				if (listener != null)
					listener.onLeftClick();
				break;
			case R.id.btn_cdialog_right:
				if (listener != null)
					listener.onRightClick();
				break;

		}
		dismiss();
	}

	public void showMessage(String messageStr) {
		// Must precede setText: message is assigned only in onCreate, which the first show()
		// triggers, so calling setText earlier would hit a null field.
		this.show();
		this.message.setText(messageStr);

	}

	/**
	 * Replaces any earlier listener; passing null turns the callbacks off and leaves the buttons
	 * as dismiss-only.
	 */
	public void setListener(OnButtonClickListener listener) {
		this.listener = listener;
	}

	public interface OnButtonClickListener {

		public void onLeftClick();

		public void onRightClick();
	}
}
