// Stand-in for the tag-flow library's tag adapter (no registry serves it): a list of items and the view
// made for each.
package com.lib.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * This stub lacks the library adapter's notifyDataChanged and its selection hooks.
 */
public abstract class TagAdapter<T> {
    private List<T> datas;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
