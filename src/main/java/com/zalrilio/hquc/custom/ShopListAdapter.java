/*
 * Supplies one name row per shop to the login dialog's list and reports a tap on a name to the
 * dialog's listener. The adapter starts with an empty list, so getCount is 0 until setData gives
 * it shops.
 */
package com.zalrilio.hquc.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.hquc.R;
import com.zalrilio.hquc.activity.model.RPShopModel;

import java.util.ArrayList;
import java.util.List;

public class ShopListAdapter extends BaseAdapter {

	private List<RPShopModel> shops;
	private Context context;
	LoginChooseDialog.ShopSelectListener listener;
	public ShopListAdapter(Context context){
		this.context = context;
		shops = new ArrayList<RPShopModel>();
	}
	
	public void setData(List<RPShopModel> data, LoginChooseDialog.ShopSelectListener listener) {
		// Null or empty data is ignored, which keeps both the old list and the old listener. The
		// list is held by reference, not copied.
		if (data != null && !data.isEmpty()) {
			this.shops = data;
			this.listener = listener;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return shops.size();
	}

	@Override
	public Object getItem(int i) {
		return shops.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.login_info_layout_item, parent, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_sys_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RPShopModel shop = shops.get(position);
		// Concatenating with an empty string turns the name into text, so a null name shows as
		// "null" instead of failing.
		holder.nameView.setText(shop.c_cusname + "");
		// The listener is set again on every bind because a recycled row would otherwise still
		// report the shop it showed before.
		holder.nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onShopSelected(shop);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		public TextView nameView;
	}
}
