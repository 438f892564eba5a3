/*
 * Binds queue entries to list rows and turns the row buttons into server requests. getView fills
 * each recycled row from its QueueInfoModel and picks which of the cancel, dining, call and pass
 * buttons to show from signMode and the entry's state. It then wires clicks to the send methods,
 * which ask for confirmation first when the entry is not at the head of the list. Each send method
 * builds a task with its own request id and the shared responseListener. On success the listener
 * either speaks the returned text or shows a toast and starts a new queue request; on failure it
 * shows the server's message.
 */
package com.zalrilio.hquc.activity.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.task.BaseTask;
import com.zalrilio.hquc.R;
import com.zalrilio.hquc.SpeechPrintHelper;
import com.zalrilio.hquc.TaiUFragmentActivity;
import com.zalrilio.hquc.activity.model.QueueInfoModel;
import com.zalrilio.hquc.activity.model.SpeakNumInfo;
import com.zalrilio.hquc.core.TableQueueRequester;
import com.zalrilio.hquc.custom.CommonDialog;
import com.zalrilio.hquc.queue.ExpireTask;
import com.zalrilio.hquc.queue.FinishTask;
import com.zalrilio.hquc.queue.RevokeTask;
import com.zalrilio.hquc.queue.SpeakTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for the queue list. Each button sends a task whose reply comes back to responseListener,
 * which picks the handler by the task's request id.
 */
public class QueueAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, show toasts, speak text and start the phone-call intent.
	 */
	private TaiUFragmentActivity activity;
	/**
	 * Replaced as a whole by setData, and may be null, which gives zero rows. The click handlers
	 * treat index 0 as the head of the queue.
	 */
	private List<QueueInfoModel> items;
	/**
	 * Chooses which of the two button-visibility tables in getView is applied.
	 */
	private boolean signMode;

	private BaseTask.ResultListener responseListener = new BaseTask.ResultListener() {
		@Override
		public <T> void onResult(BaseTask<T> request, NetResult result) {
			int requestId = request.getRequestId();

			// The request id gives the request kind. The send methods set 264 for speak, 262 for
			// dining, 263 for pass and 273 for cancel. These values must stay distinct and match
			// these cases. Any other value is ignored.
			switch (requestId) {
				case 264: {
					if (result.isSuccess()) {
						// The reply data is turned into a string and parsed by Gson. Speech runs
						// only when spktext is non-empty, so a successful reply without text stays
						// silent. Unlike the other three cases, this one starts no new queue
						// request.
						SpeakNumInfo speakNumInfo = new Gson().fromJson(result
								.getData().toString(), SpeakNumInfo.class);
						if (speakNumInfo != null
								&& !TextUtils.isEmpty(speakNumInfo.spktext)) {
							SpeechPrintHelper.speakText(activity,
									speakNumInfo.spktext);
						}



					} else {
						activity.showToast(result.getMessage());
					}
				}
				break;

				case 262: {
					if (result.isSuccess()) {
						activity.showToast("就餐操作成功！");
						// Only the dining, pass and cancel replies start a new queue request after
						// success, through a fresh TableQueueRequester each time.
						TableQueueRequester requester = new TableQueueRequester();
						requester.requestQueue();
					} else {
						activity.showToast(result.getMessage());
					}
				}
				break;

				case 263: {
					if (result.isSuccess()) {
						activity.showToast("过号操作成功！");
						TableQueueRequester requester = new TableQueueRequester();
						requester.requestQueue();
					} else {
						activity.showToast(result.getMessage());
					}
				}
				break;

				case 273: {
					if (result.isSuccess()) {
						activity.showToast("撤销操作成功！");
						TableQueueRequester requester = new TableQueueRequester();
						requester.requestQueue();
					} else {
						activity.showToast(result.getMessage());
					}

				}
				break;
			}
		}
	};

	public QueueAdapter(TaiUFragmentActivity activity) {
		this.activity = activity;
		items = new ArrayList<QueueInfoModel>();
	}

	/**
	 * The list is stored by reference. notifyDataSetChanged makes the ListView call getCount and
	 * getView again for the new rows and mode.
	 */
	public void setData(List<QueueInfoModel> items, boolean signMode) {
		this.items = items;
		this.signMode = signMode;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getQueueInfo(position);
	}

	public QueueInfoModel getQueueInfo(int position) {
		// With a null list this returns null. A position outside the list still throws from
		// List.get.
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an entry's id changes whenever entries before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView,
                        final ViewGroup parent) {
		ViewHolder holder = null;

		// A new row looks up its child views once and caches them in a ViewHolder tag. A recycled
		// row reuses that tag instead of searching again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_take_number_layout, parent, false);

			holder.queueNoText = (TextView) convertView
					.findViewById(R.id.tv_c_jhno);
			holder.groupNumText = (TextView) convertView
					.findViewById(R.id.tv_gnum);
			holder.waitMinusText = (TextView) convertView
					.findViewById(R.id.tv_wait_minus);
			holder.cancelText = (TextView) convertView
					.findViewById(R.id.tv_cancel);
			holder.callNumberText = (TextView) convertView
					.findViewById(R.id.tv_call_number);
			holder.diningText =(TextView) convertView
					.findViewById(R.id.tv_dining);
			holder.passNumberText = (TextView) convertView
					.findViewById(R.id.tv_pass_number);
			holder.commentIcon = (ImageView) convertView
					.findViewById(R.id.iv_edit_comment);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);
			holder.wechatIcon = (ImageView) convertView
					.findViewById(R.id.iv_wechat);
			holder.mobileText = (TextView) convertView
					.findViewById(R.id.tv_mobile_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getCount returns 0 for a null list, so this mainly keeps items.get below from running on
		// null.
		if (items == null) {
			return convertView;
		}

		final QueueInfoModel queueInfo = items
                .get(position);
		holder.queueNoText.setText(queueInfo.c_jhno);
		// Concatenating with "" passes a String. TextView.setText(int) would treat the number as a
		// string resource id.
		holder.groupNumText.setText("" + queueInfo.i_gnum);
		holder.waitMinusText.setText(queueInfo.minus + "分钟");

		// Each optional marker is set both ways because a recycled row may still show the previous
		// entry's icons.
		if (!TextUtils.isEmpty(queueInfo.c_id)) {
			holder.vipIcon.setVisibility(View.VISIBLE);
		} else {
			holder.vipIcon.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(queueInfo.c_openid)) {
			holder.wechatIcon.setVisibility(View.VISIBLE);
		} else {
			holder.wechatIcon.setVisibility(View.GONE);
		}

		if (queueInfo.i_comment > 0) {
			holder.commentIcon.setVisibility(View.VISIBLE);
		} else {
			holder.commentIcon.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(queueInfo.c_mobile)) {
			holder.mobileText.setVisibility(View.VISIBLE);
			holder.mobileText.setText(queueInfo.c_mobile);
		} else {
			holder.mobileText.setVisibility(View.GONE);
		}

		// Listeners are reattached on every bind so that a recycled row acts on its current entry.
		// items.get(0) is read at click time. For example, with entries numbered 5, 6 and 7,
		// tapping call on 7 opens a type 1 confirmation dialog, while tapping it on 5 sends the
		// speak request at once.
		holder.callNumberText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(queueInfo.i_pdno != items.get(0).i_pdno){
					showConfirmDialog(1,queueInfo.i_pdno,"");
				}else{
					sendSpeak(queueInfo.i_pdno);
				}

			}
		});

		// Same head-of-queue check as the call button, but dining also passes the entry's c_jhno
		// on to FinishTask.
		holder.diningText
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(queueInfo.i_pdno != items.get(0).i_pdno){
							showConfirmDialog(2,queueInfo.i_pdno,queueInfo.c_jhno);
						}else{
							sendDining(queueInfo.i_pdno,queueInfo.c_jhno);
						}

					}
				});

		// Same head-of-queue check. Type 3 leads to the pass request.
		holder.passNumberText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(queueInfo.i_pdno != items.get(0).i_pdno){
					showConfirmDialog(3,queueInfo.i_pdno,"");
				}else{
					sendPass(queueInfo.i_pdno);
				}

			}
		});

		// Every branch sets all four buttons, so a recycled row never keeps an earlier entry's
		// layout. In sign mode, i_sign == 1 shows only cancel, expired shows cancel and dining,
		// isCancel shows only cancel, and any other entry shows no buttons. The normal mode is the
		// same except that the last case shows dining, call and pass.
		if (signMode) {
			if (queueInfo.i_sign == 1) {
				holder.cancelText.setVisibility(View.VISIBLE);
				holder.diningText.setVisibility(View.GONE);
				holder.callNumberText.setVisibility(View.GONE);
				holder.passNumberText.setVisibility(View.GONE);
			} else {
				if (queueInfo.isExpire()) {
					holder.cancelText.setVisibility(View.VISIBLE);
					holder.diningText.setVisibility(View.VISIBLE);
					holder.callNumberText.setVisibility(View.GONE);
					holder.passNumberText.setVisibility(View.GONE);
				} else {
					if (queueInfo.isCancel()) {
						holder.cancelText.setVisibility(View.VISIBLE);
						holder.diningText.setVisibility(View.GONE);
						holder.callNumberText.setVisibility(View.GONE);
						holder.passNumberText.setVisibility(View.GONE);
					} else {
						holder.cancelText.setVisibility(View.GONE);
						holder.diningText.setVisibility(View.GONE);
						holder.callNumberText.setVisibility(View.GONE);
						holder.passNumberText.setVisibility(View.GONE);
					}
				}
			}
		} else {
			if (queueInfo.isExpire()) {
				holder.cancelText.setVisibility(View.VISIBLE);
				holder.diningText.setVisibility(View.VISIBLE);
				holder.callNumberText.setVisibility(View.GONE);
				holder.passNumberText.setVisibility(View.GONE);
			} else {
				if (queueInfo.isCancel()) {
					holder.cancelText.setVisibility(View.VISIBLE);
					holder.diningText.setVisibility(View.GONE);
					holder.callNumberText.setVisibility(View.GONE);
					holder.passNumberText.setVisibility(View.GONE);
				} else {
					holder.cancelText.setVisibility(View.GONE);
					holder.diningText.setVisibility(View.VISIBLE);
					holder.callNumberText.setVisibility(View.VISIBLE);
					holder.passNumberText.setVisibility(View.VISIBLE);
				}
			}
		}

		// Cancel is sent straight away, with no head-of-queue check or confirmation.
		holder.cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCancel(queueInfo.i_pdno);
			}
		});

		holder.mobileText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The CALL_PHONE permission is checked on each tap. When it is missing, only a
                // toast is shown and no permission request is made.
                if (ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri
                            .parse("tel:" + queueInfo.c_mobile));
                    activity.startActivity(intent);
                }
                else {
                    activity.showToast("请去设置的应用管理中检查该软件是否有电话权限!");
                }
			}
		});

		return convertView;
	}

	// type: 1 = call number, 2 = dining, 3 = pass number
	private void showConfirmDialog(final int type,final int pdno,final String jhno) {
		// Only the right-hand button runs the matching send; the left-hand button just closes the
		// dialog. A type other than 1, 2 or 3 builds the dialog but never shows it.
		CommonDialog dialog = new CommonDialog(activity);
		dialog.setListener(new CommonDialog.OnButtonClickListener() {
			@Override
			public void onRightClick() {
				if(type == 1){
					sendSpeak(pdno);
				}else if(type == 2){
					sendDining(pdno,jhno);
				}else if(type == 3){
					sendPass(pdno);
				}
			}

			@Override
			public void onLeftClick() {

			}
		});

		if(type == 1){
			dialog.showWithButtons("当前操作为跳号操作，是否叫号?", "否", "是");
		}else if(type == 2){
			dialog.showWithButtons("当前操作为跳号操作，是否就餐?", "否", "是");
		}else if(type == 3){
			dialog.showWithButtons("当前操作为跳号操作，是否过号?", "否", "是");
		}

	}

	/**
	 * Caches the child views of one inflated row. It is stored as the row's tag and read back when
	 * the row is recycled.
	 */
	private static class ViewHolder {
		public TextView queueNoText;
		public TextView groupNumText;
		public TextView waitMinusText;
		public TextView cancelText;
		public TextView callNumberText;
		public TextView diningText;
		public TextView passNumberText;
		public ImageView commentIcon;
		public ImageView vipIcon;
		public ImageView wechatIcon;
		public TextView mobileText;
	}

	/**
	 * The request goes through RevokeTask, and its reply is handled by the 273 case.
	 */
	private void sendCancel(int pdno) {
		RevokeTask request = new RevokeTask();
		// Every send uses priority 1 and the same tag text. Only the request id tells
		// responseListener which reply this is.
		request.setRequestId(273);
		request.setQueueNumber(pdno);
		request.setPriority(1);
		request.setTag("正在发送数据，请稍候……");
		request.setResultListener(responseListener);

		this.sendRequest(request);
	}

	private void sendSpeak(int pdno) {
		SpeakTask request = new SpeakTask();
		request.setRequestId(264);
		request.setQueueNumber(pdno);
		request.setPriority(1);
		request.setTag("正在发送数据，请稍候……");
		request.setResultListener(responseListener);

		this.sendRequest(request);
	}

	private void sendDining(int pdno,String jhno) {
		FinishTask request = new FinishTask();
		request.setRequestId(262);
		// FinishTask takes both the queue number and c_jhno through prepare, not through
		// setQueueNumber.
		request.prepare(pdno,jhno);
		request.setPriority(1);
		request.setTag("正在发送数据，请稍候……");
		request.setResultListener(responseListener);

		this.sendRequest(request);
	}

	private void sendPass(int pdno) {
		ExpireTask request = new ExpireTask();
		request.setRequestId(263);
		request.setQueueNumber(pdno);
		request.setPriority(1);
		request.setTag("正在发送数据，请稍候……");
		request.setResultListener(responseListener);

		this.sendRequest(request);
	}

	/**
	 * execute starts the task. Its reply arrives later through the result listener set by the
	 * caller, not as a return value here.
	 */
	private <T> void sendRequest(BaseTask<T> request) {
		if (request != null) {
			request.execute();
		}
	}
}
