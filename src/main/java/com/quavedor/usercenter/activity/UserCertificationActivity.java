/*
 * Shows a web page for user information certification. onCreate reads a "url" extra, puts an
 * inflated layout holding a ProgressWebView in the content area, configures the view and loads
 * that URL. Downloads started by the page are handed to whatever app handles ACTION_VIEW for the
 * link.
 */
package com.quavedor.usercenter.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.quavedor.floatingView.view.ProgressWebView;
import com.quavedor.usercenter.BaseUserActivity;
import com.quavedor.util.ResourceUtil;

/**
 * 用户信息认证
 */
public class UserCertificationActivity extends BaseUserActivity {
    private ProgressWebView webView2;
    private WebSettings webSettings2;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRightButton().setVisibility(View.INVISIBLE);
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry extras. The "url" value is what loadUrl opens at the end
        // of onCreate.
        url = bundle.getString("url");

        LinearLayout ll_content = (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_content"));
        //添加布局
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceUtil.getLayoutId(this, "quavedor_user_gift"), null);
        // Clearing the container first makes the inflated page its only child. The web view is
        // looked up afterwards because it lives inside that layout.
        ll_content.removeAllViews();
        ll_content.addView(view);

        webView2 = (ProgressWebView) findViewById(ResourceUtil.getId(this, "wb_user_info"));
        //设置浏览器支持JavaScript脚本 
        webSettings2 = webView2.getSettings();
        webSettings2.setJavaScriptEnabled(true);
        webSettings2.setAllowFileAccess(true);//设置允许访问文件数据  
        webSettings2.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings2.setBuiltInZoomControls(false);  // 设置是否支持缩放

        webSettings2.setDomStorageEnabled(true);//开启本地DOM存储
        webSettings2.setJavaScriptCanOpenWindowsAutomatically(true);//js打开新窗口

        webSettings2.setSupportMultipleWindows(true);
        // A plain WebViewClient keeps link navigation inside this view.
        webView2.setWebViewClient(new WebViewClient());
        webView2.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Here url is the download link, not the page field. If no app can open it, the
                // exception is printed and the download goes nowhere.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        webView2.loadUrl(url);
    }

}
