package com.zalrilio.hquc;

/**
 * 不含Fragment页面的基类
 */
public class TaiUActivity extends TaiUFragmentActivity {
}
