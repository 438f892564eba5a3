/*
 * Shows a centered dialog with a title and up to two buttons that outside taps cannot close.
 * Callers open it through showTitle, showWithButtons or showWithButtonVisibility. Each of these
 * calls show() first, so onCreate has inflated the layout and found the views before any text or
 * visibility is set. A click on either button goes to the optional OnButtonClickListener and then
 * always dismisses the dialog. Button and divider visibility stay on the instance between shows,
 * so a later plain showTitle call keeps whatever the last call left.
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
 * 通用专用dialog
 */
public class CommonDialog extends Dialog implements  OnClickListener{

	private TextView title;
	private Button leftButton;
	private Button rightButton;
	private View divider;
	/**
	 * Optional; when null, a button click only dismisses the dialog.
	 */
	OnButtonClickListener listener;

	public CommonDialog(Context context) {
		super(context, R.style.dialog_normal);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_normal_layout);
		
		title			= (TextView) findViewById(R.id.tv_cdialog_title);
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
		// Runs for both buttons after the listener callback has returned, so the dialog closes
		// whether or not a listener is set.
		dismiss();
	}

	public void showTitle(String titleStr) {
		// show() must come first: the first show triggers onCreate, which assigns title, so
		// setting text before it would hit a null field.
		this.show();
		this.title.setText(titleStr);

	}

	public void showWithButtons(String titleStr, String left, String right) {
		showTitle(titleStr);
		leftButton.setText(left);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setText(right);
		rightButton.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
	}

	/**
	 * The divider is shown only when both buttons are shown. For example, showLeft=true and
	 * showRight=false first makes it visible, then the second branch hides it again.
	 */
	public void showWithButtonVisibility(String text, boolean showLeft, boolean showRight) {
		showTitle(text);
		divider.setVisibility(View.VISIBLE);
		if(!showLeft){
			leftButton.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}else
			leftButton.setVisibility(View.VISIBLE);
		if(!showRight) {
			rightButton.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}else
			rightButton.setVisibility(View.VISIBLE);
	}

	public void setListener(OnButtonClickListener listener) {
		this.listener = listener;
	}

	public interface OnButtonClickListener {

		public void onLeftClick();

		public void onRightClick();
	}
}
