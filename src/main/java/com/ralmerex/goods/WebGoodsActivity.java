/*
 * Shows a single WebView as the whole screen, loading the urlStr extra after passing it through
 * MyApplication.rewriteUrl.
 */
package com.ralmerex.goods;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.online.BaseActivity2;
import com.example.online.MyApplication;

/**
 * 网页：在页面内打开 urlStr 给出的网址
 */
public class WebGoodsActivity extends BaseActivity2 {

    @Override
    protected View createContentView() {
        WebView webView = new WebView(context);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(MyApplication.getInstance().rewriteUrl(getIntent().getStringExtra("urlStr")));
        return webView;
    }
}
