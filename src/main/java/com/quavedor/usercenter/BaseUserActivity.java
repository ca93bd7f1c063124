/*
 * Base Activity with a common title bar (back button, close button and title) and a content slot
 * that subclasses fill through baseSetContentView. When a URL is given, the inflated content must
 * contain a ProgressWebView. That view is configured and loaded with the URL plus token, model and
 * SDK version query parameters. The back key then steps back through web history before finishing
 * the activity. onCreate must run first, because baseSetContentView looks up ll_content inside the
 * title layout it sets.
 */
package com.quavedor.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavedor.floatingView.view.ProgressWebView;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.Utils;

public class BaseUserActivity extends Activity implements View.OnClickListener {
    private ProgressWebView webView;
    private WebSettings webSettings;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleView;

    /**
     * Replaces whatever is in ll_content with the inflated layout; with a null url the method
     * stops there.
     */
    public void baseSetContentView(int layoutResID, String url) {
        if (url == null) {
            LinearLayout linearLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_content"));
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with no parent drops the root's layout_ attributes, and addView then
            // applies the container's default params.
            View view = inflater.inflate(layoutResID, null);
            linearLayout.removeAllViews();
            linearLayout.addView(view);
        } else {
            LinearLayout linearLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_content"));
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layoutResID, null);
            linearLayout.removeAllViews();
            linearLayout.addView(view);
            // 绑定webView
            webView = (ProgressWebView) findViewById(ResourceUtil.getId(this, "wb_user_info"));
            // WebSettings对象
            webSettings = webView.getSettings();
            webSettings.setAllowFileAccess(true);
            // 设置与Js交互的权限
            webSettings.setJavaScriptEnabled(true);
            // 设置缓存
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // 设置是否支持缩放
            webSettings.setBuiltInZoomControls(false);
            // 设置DOM Storage可用
            webSettings.setDomStorageEnabled(true);
            // 代码设置WebViewClient，使点击链接还是在本WebView中打开
            webView.setWebViewClient(new WebViewClient());
            // Downloads are handed to whatever app handles ACTION_VIEW for the URL rather than
            // being fetched inside the WebView.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                            long contentLength) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            // The query starts with '?', which assumes url has none yet; model and SDK version
            // pass through Utils.toURLEncoded while the token is appended unchanged.
            String urls = url + "?tokenid=" + SDKSettings.token + "&model=" + Utils.toURLEncoded(SDKSettings.model)
                    + "&sdk_ver=" + Utils.toURLEncoded(SDKSettings.SDK_VERSION);
            // 使用webView加载网页
            webView.loadUrl(urls);
        }
    }

    public ImageButton getLeftButton() {
        return leftButton;
    }

    public ImageButton getRightButton() {
        return rightButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void onClick(View v) {
        // Only ib_center_back finishes the activity; clicks from any other view fall through.
        if (v.getId() == ResourceUtil.getId(this, "ib_center_back")) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "quavedor_common_title"));
        leftButton = (ImageButton) findViewById(ResourceUtil.getId(this, "ib_center_back"));
        rightButton = (ImageButton) findViewById(ResourceUtil.getId(this, "ib_center_close"));
        titleView = (TextView) findViewById(ResourceUtil.getId(this, "iv_center_title"));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Applies only once a URL page has been set up; before that the key goes to the default
        // handling.
        if ((webView != null) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                // 返回上一页面
                webView.goBack();
                return true;
            } else {
                finish(); // 关闭页面
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
