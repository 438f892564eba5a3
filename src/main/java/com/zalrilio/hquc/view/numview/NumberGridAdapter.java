/*
 * Shows a list of strings as grid cells, each inflated from the number-item layout with its text
 * in one label. Cells are recycled through a holder kept in the view's tag. The entries "删除" and
 * "清空" get a distinct text color, and every other entry gets the normal one.
 */
package com.zalrilio.hquc.view.numview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.hquc.R;

import java.util.ArrayList;
import java.util.List;

public class NumberGridAdapter extends BaseAdapter{
	private List<String> items;
	private Context context;
	public NumberGridAdapter(Context context) {
		super();
		this.context = context;
		items = new ArrayList<String>();
	}

	/**
	 * 设置数据源
	 * @param items
	 */
	public void setItems(List<String> items) {
		// The list held before is emptied in place. The passed list itself is then kept rather
		// than copied, so later changes the caller makes to it show on the next refresh.
		if (this.items == null)
		{
			this.items = new ArrayList<String>();
		}
		else
		{
			this.items.clear();
		}
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}

	public  String  itemAt(int index) {
		return  items.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder cell = null;
		View view = convertView;
		if(view == null){
			cell = new ItemViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			view = layoutInflater.inflate(R.layout.layout_number_item, parent, false);
			cell.label = (TextView) view.findViewById(R.id.itemName);
			view.setTag(cell);
		}else{
			cell = (ItemViewHolder) view.getTag();
		}
		String item = items.get(position);
		cell.label.setText(item);
		// Both branches set a color because a recycled view still carries the color of the item it
		// last showed.
		if("删除".equals(item) || "清空".equals(item)){
			cell.label.setTextColor(ContextCompat.getColor(context, R.color.color_ff4800));
		}else{
			cell.label.setTextColor(ContextCompat.getColor(context, R.color.color_777777));
		}

		return view;
	}



	/**
	 * Stored in each cell's tag so a recycled cell skips the label lookup.
	 */
	private static class ItemViewHolder {
		public TextView label;
	}

}
