/*
 * Builds a frameless download prompt as a dialog fragment with a title, an optional comment, and
 * download and cancel buttons. The view is inflated ahead of time. inflateViews must be called
 * before setContent, which fills in the texts and click listeners. It must also be called before
 * the fragment is shown, because onCreateView only hands back the stored contentView.
 */
package com.zalrilio.hquc.update;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrilio.hquc.R;
import com.zalrilio.hquc.TaiUDialogFragment;

public class TaiUDownloadDialog extends TaiUDialogFragment {

	private TextView titleView;
	private TextView commentView;
	private TextView downloadButton;
	private TextView cancelButton;
	
	View contentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.dialog_custom);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns null if inflateViews was never called.
		return contentView;
	}

	public void inflateViews(Context context) {
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_download_layout, null, false);
		titleView = (TextView) contentView.findViewById(R.id.tv_dlg_title);
		commentView = (TextView) contentView.findViewById(R.id.tv_dlg_comment);
		downloadButton = (TextView) contentView.findViewById(R.id.tv_download);
		cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel);
	}

	public void setContent(String title, String comment, View.OnClickListener onDownloadClickListener,
						   View.OnClickListener onCancelClickListener) {
		titleView.setText(title);
		// A null or empty comment hides the comment line instead of leaving a blank row.
		if (!TextUtils.isEmpty(comment)) {
			commentView.setVisibility(View.VISIBLE);
			commentView.setText(comment);
		} else {
			commentView.setVisibility(View.GONE);
		}
		// Neither button dismisses the dialog itself; what a click does is left entirely to these
		// listeners.
		downloadButton.setOnClickListener(onDownloadClickListener);
		cancelButton.setOnClickListener(onCancelClickListener);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);

	}

	@Override
	public String getFragmentTag() {
		return "TaiUDownloadDialog";
	}
}
