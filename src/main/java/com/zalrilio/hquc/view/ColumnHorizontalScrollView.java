/*
 * Shows and hides two shade images beside a horizontally scrolling tab strip, so the user can see
 * when tabs are hidden to the left or to the right. setParam must be called first with the
 * activity, the tab row and both shades. Until then, and once the activity is finishing, every
 * update is skipped. Both scrolling and each layout pass recompute the shades from the current
 * scroll offset and the current widths.
 */
package com.zalrilio.hquc.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 顶部 Tab 滚动栏：左右阴影提示还有未显示的 Tab。
 * Left shade once scrolled from the start, right shade while tabs lie beyond the right edge.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
    private Activity activity;
    private LinearLayout content;
    private ImageView shadeLeft;
    private ImageView shadeRight;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * screenWidth and column are taken for the callers' sake; the shades follow this view's own width.
     */
    public void setParam(Activity activity, int screenWidth, LinearLayout content,
            ImageView shadeLeft, ImageView shadeRight, RelativeLayout column) {
        this.activity = activity;
        this.content = content;
        this.shadeLeft = shadeLeft;
        this.shadeRight = shadeRight;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 首次布局后 Tab 宽度才确定
        updateShades();
    }

    /**
     * The left shade shows for any offset above zero. The right shade shows while the content's
     * right end lies past the visible right edge. Example: content 900 px, view 400 px, scrolled
     * 500 px: 900 > 500 + 400 is false, so the right shade is hidden.
     */
    private void updateShades() {
        if (activity == null || activity.isFinishing() || content == null
                || shadeLeft == null || shadeRight == null) {
            return;
        }
        int x = getScrollX();
        shadeLeft.setVisibility(x > 0 ? View.VISIBLE : View.GONE);
        shadeRight.setVisibility(content.getWidth() > x + getWidth() ? View.VISIBLE : View.GONE);
    }
}
