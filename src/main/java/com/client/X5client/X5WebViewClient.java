package com.client.X5client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.just.agentweb.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports page start, finish and error to an optional Handler, and sends some URL schemes to other
 * apps.
 */
public class X5WebViewClient extends WebViewClient {
    private Activity activity;
    private Handler messageHandler = null;
    public final int REQUEST_A  =  1;
    public final int REQUEST_B  =  2 ;

    public X5WebViewClient(Activity activity){
        this.activity = activity;
    }

    public void setMessageHandler(Handler handler) {
        messageHandler = handler;
    }

    /**
     * Messages are dropped until setMessageHandler has been called.
     */
    private void sendEmptyMessage(int what) {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(what);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url){

        Log.i("SHLog", "重定向"+url);
        // These schemes open through an ACTION_VIEW intent. If no app handles one, startActivity
        // throws ActivityNotFoundException.
        if(url.startsWith("weixin://") ||
                url.startsWith("alipays://") ||
                url.startsWith("mqqapi://")){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }else if(url.contains("wx.tenpay")){
            // URLs containing this text load with a Referer header added.
            Map<String,String> webviewHead = new HashMap<String, String>();
            webviewHead.put("Referer","https://h5sdk.example");
            webView.loadUrl(url,webviewHead);
        }else {
            webView.loadUrl(url);
        }
        // Always true, because every URL is handled here, including the ones this method loads
        // itself.
        return true;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        sendEmptyMessage(X5MessageType.X5PageStartMessage);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        Log.i("SHLog", "网页加载完成1");
        super.onPageFinished(webView, url);
        sendEmptyMessage(X5MessageType.X5PageFinishedMessage);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        sendEmptyMessage(X5MessageType.X5PageErrorMessage);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
       // Any certificate error cancels the load, so that page is never shown.
       sslErrorHandler.cancel();
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        detail.rendererPriorityAtExit();
        return super.onRenderProcessGone(view, detail);
    }
}
