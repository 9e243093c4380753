/*
 * Shows one web page in an in-app WebView. startActivity puts the url and title into intent
 * extras, and onCreate reads them back to fill the title bar and load the page. The WebView is
 * destroyed in destroy.
 */
package com.renvelio.mfb.course.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;

/**
 * 网页（用户协议、隐私政策等）：extra "url" 为地址，"title" 为标题
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    /**
     * These extra names must match the ones onCreate reads.
     */
    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onCreate() {
        //返回
        findViewById(R.id.back).setOnClickListener(v -> finish());
        //标题
        TextView titleTv = findViewById(R.id.title);
        titleTv.setText(getIntent().getStringExtra("title"));

        webView = findViewById(R.id.wv_web_view);
        // 页面内的链接在本页打开，不跳外部浏览器
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void destroy() {
        // Releases the WebView's resources when the page goes away.
        webView.destroy();
    }
}
