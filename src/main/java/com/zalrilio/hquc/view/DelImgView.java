/*
 * Ties this image's visibility to an EditText's content. After setOperEditText, every text change
 * re-evaluates the field, and the image shows only while the field holds at least one character.
 */
package com.zalrilio.hquc.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 输入框的清除按钮：输入框有内容时显示，为空时隐藏。
 */
public class DelImgView extends ImageView {

    public DelImgView(Context context) {
        super(context);
    }

    public DelImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOperEditText(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showFor(s);
            }
        });
        // Applies the rule once right away, because the watcher fires only on later edits and the
        // field may already hold text.
        showFor(editText.getText());
    }

    private void showFor(CharSequence text) {
        // A null or zero-length text hides the view with GONE, so it also gives up its layout
        // space.
        setVisibility(text != null && text.length() > 0 ? VISIBLE : GONE);
    }
}
