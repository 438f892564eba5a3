/*
 * Scrolls a single line of joined texts leftwards by moving the view's scroll offset a fixed
 * number of pixels each frame. Callers chain the setters, call build to put the text in place,
 * then call start. The stepper Runnable reposts itself on the view's handler until the pass ends
 * or the view is detached. The pos field holds the current scroll offset.
 */
package com.zalrilio.hquc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯：每帧移动 speed 像素。mode 0 从右向左（唯一的模式），loop 为 false 时只走一遍，
 * 走完后文字停在原位。
 */
public class MarqueeTextView extends TextView {
    private static final long FRAME_MS = 16; // 约 60 帧每秒
    private String[] texts;
    private float speed = 1f;
    private int mode;
    private boolean loop = true;
    private boolean running;
    /**
     * NaN means no pass has begun; start resets it so that each start enters from the right edge
     * again.
     */
    private float pos = Float.NaN;

    private final Runnable stepper = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            int width = getWidth();
            if (width == 0) {
                // 尚未布局，下一帧再来
                postDelayed(this, FRAME_MS);
                return;
            }
            // 从右边缘进入，文字完全移出左边缘为一遍
            pos = Float.isNaN(pos) ? -width : pos + speed;
            // The pass ends once the offset exceeds the drawn width of the text, which is when its
            // last pixel has left the left edge.
            if (pos > getPaint().measureText(getText().toString())) {
                if (!loop) {
                    running = false;
                    scrollTo(0, 0);
                    return;
                }
                pos = -width;
            }
            scrollTo((int) pos, 0);
            postDelayed(this, FRAME_MS);
        }
    };

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueeTextView setTexts(String[] texts) {
        this.texts = texts;
        return this;
    }

    public MarqueeTextView setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public MarqueeTextView setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public MarqueeTextView setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    public MarqueeTextView build() {
        setSingleLine(true);
        setEllipsize(null);
        setText(texts == null ? "" : TextUtils.join("    ", texts));
        return this;
    }

    public void start() {
        // Dropping any queued step first keeps two steppers from running at the same time.
        removeCallbacks(stepper);
        running = true;
        pos = Float.NaN;
        post(stepper);
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(stepper);
        super.onDetachedFromWindow();
    }
}
