// Stand-in for the tag-flow library's TagFlowLayout (no registry serves it): a FlowLayout of the adapter's
// tags; a tap toggles a tag's selected state within the max count and tells the listener.
package com.lib.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    /** Tag tap listener: selected is the tag's state after the tap. */
    public static interface OnTagClickListener {
        /**
         * The library's OnTagClickListener takes only (view, position, parent); the selected
         * argument exists in this stub alone.
         */
        boolean onTagClick(View view, boolean selected, int position, FlowLayout parent);
    }

    private int maxSelectCount = -1; // -1: no limit
    private final Set<Integer> selected = new LinkedHashSet<>();
    private OnTagClickListener listener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each adapter view is added directly and takes setSelected itself, while the library wraps
     * every tag in its own checkable container that holds the selected state.
     */
    public void setAdapter(TagAdapter<?> adapter) {
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = createTag(adapter, i);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(v, position);
                }
            });
            addView(tag);
        }
    }

    private <T> View createTag(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    private void toggle(View tag, int position) {
        if (selected.remove(position)) {
            tag.setSelected(false);
        } else if (maxSelectCount == 1 && !selected.isEmpty()) {
            // 单选：选中新的，取消旧的
            getChildAt(selected.iterator().next()).setSelected(false);
            selected.clear();
            selected.add(position);
            tag.setSelected(true);
        } else if (maxSelectCount < 0 || selected.size() < maxSelectCount) {
            selected.add(position);
            tag.setSelected(true);
        }
        if (listener != null) {
            listener.onTagClick(tag, tag.isSelected(), position, this);
        }
    }
}
