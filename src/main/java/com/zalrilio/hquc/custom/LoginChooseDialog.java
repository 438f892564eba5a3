/*
 * Shows a bottom-anchored list of shops, one row per shop through ShopListAdapter, for the user to
 * pick one; the cancel row only dismisses. The selection listener goes to the adapter once, in
 * onCreate, so setListener must be called before the dialog is first shown, or taps reach no
 * listener.
 */
package com.zalrilio.hquc.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrilio.hquc.R;
import com.zalrilio.hquc.activity.model.RPShopModel;
import com.zalrilio.hquc.utils.DimenUtil;

import java.util.List;

/**
 * 登录 选择
 */
public class LoginChooseDialog extends Dialog {
	Context context;
	private LinearLayout cancelLayout;
	ListView listView;
	List<RPShopModel> shops;
	ShopListAdapter adapter;
	private ShopSelectListener listener;
	public LoginChooseDialog(Context context,List<RPShopModel> shops) {
		super(context, R.style.dialog_float_up);
		this.context = context;
		this.shops = shops;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login_choose_layout);

		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		WindowManager.LayoutParams params = this.getWindow().getAttributes();

		params.gravity = Gravity.BOTTOM;
		int count=0;
		if(shops!=null){
			count = shops.size();
		}
		// The height grows with the list: 50 dp per shop, one extra 50 dp row, and 60 dp more. For
		// 3 shops that is 50×4+60 = 260 dp. With no shops, the height falls back to wrapping the
		// content.
		params.height = count>0?(DimenUtil.dpToPx(context, 50.0F)*(count+1))+DimenUtil.dpToPx(context, 60.0F):WindowManager.LayoutParams.WRAP_CONTENT;

		this.setCanceledOnTouchOutside(true);
		listView = (ListView) findViewById(R.id.lv_login_info);
		adapter = new ShopListAdapter(context);
		listView.setAdapter(adapter);
		adapter.setData(shops,listener);
	}
	public void setListener(ShopSelectListener listener){
		this.listener = listener;
	}
	public interface ShopSelectListener {
		void onShopSelected(RPShopModel shop);
	}
}
