// Stand-in for the side-menu library's SlidingMenu (no registry serves it): only the members the app calls.
// A dimmed overlay laid over the activity's content holds the menu panel at the left; the panel slides in
// with translationX. Closed, the overlay is gone.
package com.lib.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Unlike the library's SlidingMenu, which slides the content aside and opens with a swipe, this
 * stub has no touch dragging. It only moves a panel over a dimmed overlay through showMenu and
 * showContent, and its width is fixed at three fifths of the screen.
 */
public class SlidingMenu extends FrameLayout {
    private static final long DURATION = 250;
    private View menu;
    private int menuWidth;
    private boolean open;

    public SlidingMenu(Context context) {
        super(context);
        menuWidth = context.getResources().getDisplayMetrics().widthPixels * 3 / 5;
        setBackgroundColor(0x66000000);
        setVisibility(GONE);
        // 点击菜单外的遮罩关闭菜单
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        menu.setClickable(true);
        if (menu.getBackground() == null) {
            menu.setBackgroundColor(Color.WHITE);
        }
        menu.setTranslationX(-menuWidth);
        addView(menu, new LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Lays the menu over the activity's content; call after setContentView. */
    public void attachToActivity(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        if (open || menu == null) {
            return;
        }
        open = true;
        setVisibility(VISIBLE);
        menu.animate().cancel();
        menu.animate().translationX(0).setDuration(DURATION).withEndAction(null).start();
    }

    public void showContent() {
        if (!open) {
            return;
        }
        open = false;
        menu.animate().cancel();
        menu.animate().translationX(-menuWidth).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!open) {
                    setVisibility(GONE);
                }
            }
        }).start();
    }

    public boolean isMenuShowing() {
        return open;
    }

    /** There is no secondary menu. */
    public boolean isSecondaryMenuShowing() {
        return false;
    }
}
