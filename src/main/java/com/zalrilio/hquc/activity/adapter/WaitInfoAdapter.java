/*
 * Backs the wait info list with WaitInfoModel rows. setItems swaps in the caller's list and asks
 * the list view to redraw. getCount, getItem and getView all read that current list. getView
 * reuses recycled row views through a ViewHolder tag holding four TextViews, filled from c_ntype,
 * spkno, jhno and waitnum.
 */
package com.zalrilio.hquc.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.hquc.R;
import com.zalrilio.hquc.activity.model.WaitInfoModel;

import java.util.ArrayList;
import java.util.List;

public class WaitInfoAdapter extends BaseAdapter {

    private Context context;
    private List<WaitInfoModel> items;

    public WaitInfoAdapter(Context context) {
        this.context = context;
        items = new ArrayList<WaitInfoModel>();
    }

    /**
     * The old list is cleared before the reference is replaced, so any other holder of that old
     * list sees it emptied. The new list is kept by reference, not copied.
     */
    public void setItems(List<WaitInfoModel> items){
        if(this.items == null){
            this.items = new ArrayList<WaitInfoModel>();
        }else{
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
        return getModel(position);
    }

    /**
     * Same lookup as getItem but typed; an out-of-range position throws from List.get.
     */
    public WaitInfoModel getModel(int position){
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions and do not stay with a model when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wait_seat,parent,false);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.tv_c_n_type);
            viewHolder.spkNoView = (TextView) convertView.findViewById(R.id.tv_spk_no);
            viewHolder.jhNoView = (TextView) convertView.findViewById(R.id.tv_jh_no);
            viewHolder.waitNumView = (TextView) convertView.findViewById(R.id.tv_wait_num);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WaitInfoModel model = items.get(position);
        // A null entry keeps whatever text the recycled row view showed before.
        if(model != null){
            viewHolder.typeView.setText(model.c_ntype);
            viewHolder.spkNoView.setText(model.spkno);
            viewHolder.jhNoView.setText(model.jhno);
            // waitnum is concatenated with "" so setText always receives a string.
            viewHolder.waitNumView.setText(""+model.waitnum);
        }
        return convertView;
    }

    private static class ViewHolder{
        public TextView typeView,spkNoView,jhNoView,waitNumView;
    }
}
