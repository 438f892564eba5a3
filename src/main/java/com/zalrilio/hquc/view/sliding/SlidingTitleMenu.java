/*
 * A single tab header that inflates a title text, an underline and a count badge, and reports taps
 * on the title to a TabClickListener. The owner assigns the tab's index with setSwitchIndex and
 * registers the listener. A tap then passes that stored index back, so several instances can share
 * one listener. setMenuTitle sets the text, selection styling and badge together, while
 * setBottomLine changes only the selection styling.
 */
package com.zalrilio.hquc.view.sliding;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilio.hquc.R;

public class SlidingTitleMenu extends LinearLayout implements View.OnClickListener
{
    private MenuItemViews menuViews;
    private TabClickListener tabListener;
    private Context context;
    /**
     * Index sent to the listener on a tap; it stays 0 until setSwitchIndex is called.
     */
    private int switchIndex;

    public void setOnMenuTabClick(TabClickListener listener)
    {
        this.tabListener = listener;
    }

    public void setSwitchIndex(int index)
    {
        switchIndex = index;
    }

    /**
     * All three constructors do the same inflation and binding, so a change to one must be made in
     * each.
     */
    public SlidingTitleMenu(Context context)
    {
        super(context);
        this.context = context;
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(View.inflate(context, R.layout.layout_sliding_title, null), params);
        initViews();
    }
    public SlidingTitleMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(View.inflate(context, R.layout.layout_sliding_title, null), params);
        initViews();
    }
    public SlidingTitleMenu(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(View.inflate(context, R.layout.layout_sliding_title, null), params);
        initViews();
    }

    private void initViews()
    {
        menuViews = new MenuItemViews();
        menuViews.titleText = (TextView) findViewById(R.id.sliding_menu_one_text);
        menuViews.bottomLine = (TextView) findViewById(R.id.sliding_menu_one_line);
        menuViews.countBadge = (TextView) findViewById(R.id.sliding_menu_one_tv);
        // Only the title text listens for clicks; taps on the underline or badge do not reach
        // onClick.
        menuViews.titleText.setOnClickListener(this);
    }

    /**
     * selected switches between the selected and normal color and shows or hides the underline.
     * showBadge shows badgeCount in the badge, whose background also follows selected. Otherwise the badge
     * is hidden.
     */
    public void setMenuTitle(String title,boolean selected, boolean showBadge, int badgeCount)
    {
        menuViews.titleText.setText(title);
        if(selected){
            menuViews.titleText.setTextColor(context.getResources().getColor(R.color.sliding_title_click));
            menuViews.bottomLine.setVisibility(View.VISIBLE);
        }
        else{
            menuViews.titleText.setTextColor(context.getResources().getColor(R.color.sliding_title_normal));
            menuViews.bottomLine.setVisibility(View.GONE);
        }

        if(showBadge){
            menuViews.countBadge.setVisibility(View.VISIBLE);
            // Any int is shown as is, including 0 or a negative count.
            menuViews.countBadge.setText(badgeCount + "");
            if (selected)
            {
                menuViews.countBadge.setBackgroundDrawable( ContextCompat.getDrawable(context,R.drawable.table_num_bg));
            } else
            {
                menuViews.countBadge.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.table_num_bg_none));
            }
        }
        else{
            menuViews.countBadge.setVisibility(View.GONE);
        }
    }


    /**
     * Updates only the title color and underline. The title text and badge, including the badge
     * background, stay as setMenuTitle last set them.
     */
    public void setBottomLine(boolean selected)
    {

        if(selected){
            menuViews.titleText.setTextColor(context.getResources().getColor(R.color.sliding_title_click));
            menuViews.bottomLine.setVisibility(View.VISIBLE);
        }
        else{
            menuViews.titleText.setTextColor(context.getResources().getColor(R.color.sliding_title_normal));
            menuViews.bottomLine.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v)
    {
        // Without a registered listener, a tap is ignored.
        if (tabListener != null)
        {
            tabListener.onTabClick(switchIndex);
        }

    }

    /**
     * Holds the three views found in initViews so the setters reach them without repeated lookups.
     */
    public class MenuItemViews
    {
        TextView titleText;
        TextView bottomLine;
        TextView countBadge;
    }
}
