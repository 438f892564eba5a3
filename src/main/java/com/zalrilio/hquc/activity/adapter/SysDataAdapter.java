/*
 * Backs the system parameter list with SystemParamInfoModel rows and starts with an empty list.
 * setItems replaces the list and refreshes the view. getView inflates each row once, caches its
 * two EditText fields in a ViewHolder stored as the row's tag, and writes the model's c_id and
 * c_value into them.
 */
package com.zalrilio.hquc.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.zalrilio.hquc.R;
import com.zalrilio.hquc.activity.model.SystemParamInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统参数适配器
 */
public class SysDataAdapter extends BaseAdapter{
    private Context context;
    private List<SystemParamInfoModel> items;

    public SysDataAdapter(Context context) {
        this.context = context;
        items = new ArrayList<SystemParamInfoModel>();
    }

    /**
     * A null or empty list is ignored, so the rows from the last non-empty call stay on screen.
     * The list passed in is kept by reference, not copied.
     */
    public void setItems(List<SystemParamInfoModel> items){
        if(items == null || items.isEmpty()){
            return;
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
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sys_data_layout_item,parent,false);
            viewHolder.nameView = (EditText) convertView.findViewById(R.id.tv_sys_item_name);
            viewHolder.valueView = (EditText) convertView.findViewById(R.id.tv_sys_item_value);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SystemParamInfoModel model = items.get(position);
        // Concatenating with "" turns each field into text, and a null field shows as "null"
        // instead of throwing.
        viewHolder.nameView.setText(""+model.c_id);
        viewHolder.valueView.setText(""+model.c_value);
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter; one is stored per row view as its tag.
     */
    private static class ViewHolder{
        public EditText nameView,valueView;
    }
}
