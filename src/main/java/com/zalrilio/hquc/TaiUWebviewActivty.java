/*
 * Full-screen page that builds a WebView in code and loads the URL passed in the
 * INTENT_FOR_WEBVIEW_URL extra. The plain WebViewClient keeps link navigation inside this view
 * instead of handing it to another app.
 */
package com.zalrilio.hquc;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页页面，加载 INTENT_FOR_WEBVIEW_URL
 */
public class TaiUWebviewActivty extends TaiUActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("INTENT_FOR_WEBVIEW_URL"));
    }
}
