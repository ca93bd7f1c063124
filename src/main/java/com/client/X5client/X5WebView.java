package com.client.X5client;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;

import com.client.sdk.GameClientSDK;
import com.client.util.GameClientUtil;
import com.hzqx.rh.R;
import com.just.agentweb.AgentWebView;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * WebView that checks a network URL over HTTP before showing it. The page loads only once a check
 * passes; after repeated failures a dialog restarts the activity.
 */
public class X5WebView extends AgentWebView {
    private Context mContext;
    private Activity activity;


    private String httpMsg = "";

    private GameClientSDK gameClientSDK;//SDK对象

    /**
     * Retries left before the error dialog shows. Only confirming that dialog resets it to 3.
     */
    private int reloadErrorTime = 3;
    private long reloadDelayMillis = 1500;
    private int timeoutDelayMillis = 4000;
    /**
     * Starts true so the first network URL is checked. A passing check clears it, and later
     * network loads skip the check until a failed check sets it again.
     */
    private boolean networkError = true;

    private HttpMsgHandler mHandler;
    private String urlStr;

    private String gameClient = "ZHluYW1pY1NESw==";

    private X5WebChromeClient webChromeClient = null;
    private X5WebViewClient client = null;

    public X5WebView(Context context) {
        super(context);
        webConfigurationInit(context);
    }
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webConfigurationInit(context);
    }


    private void webConfigurationInit(Context context){
        mContext = context;
        gameClientSDK = GameClientSDK.getInstance();
        gameClientSDK.setWebView(this);

        webChromeClient = new X5WebChromeClient();
        // The context must be an Activity, or this cast throws and construction fails.
        client = new X5WebViewClient((Activity) mContext);
        this.setWebViewClient(client);

        this.setWebChromeClient(webChromeClient);

        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setBlockNetworkImage(false);
        webSetting.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSetting.setSafeBrowsingEnabled(false);
        }
        //https页面中不加载http请求\脚本等非HTTPS资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        String ua = webSetting.getUserAgentString();
        // Servers and pages see the default user agent with "/921android" appended.
        webSetting.setUserAgentString ( ua+"/921android");

        //默认缓存策略:
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setAppCachePath(getContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());

        // Page scripts reach the SDK singleton under the name decoded from gameClient.
        this.addJavascriptInterface(gameClientSDK, decrypt(gameClient));
    }

    public void setMessageHandler(Handler handler) {
        client.setMessageHandler(handler);
    }

    @Override
    public void loadUrl(final String url){
        if(url.startsWith("javascript") ){
            super.loadUrl(url);
            return;
        } else if(url.startsWith("file:///")){
            super.loadUrl(url);
            return;
        } else {
            if(networkError){
                // The load waits for the check: the handler loads the URL only if the check
                // passes.
                getStatusMsg(url);
            }else{
                super.loadUrl(url);
            }
        }
    }
    /**
     * Skips the check in loadUrl. The handler calls it once a check has passed.
     */
    void superLoadUrl(final String url){
        super.loadUrl(url);
    }
    public void getStatusMsg(String Url) {
        // Only one URL is tracked. A second call before a check ends replaces the URL that the
        // thread and the handler both read.
        this.urlStr = Url;
        new checkUrlThread().start();
    }
    private class checkUrlThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            URL url = null;
            HttpURLConnection http = null;
            // Stays 0 when the URL is malformed or the connection fails. The handler treats 0 as a
            // network error.
            int state = 0;
            try {
                url = new URL(urlStr);
                http = (HttpURLConnection) url.openConnection();
                // Connect and read each wait up to 4000 ms, so one check can take about 8 s before
                // it fails.
                http.setConnectTimeout(timeoutDelayMillis);
                http.setReadTimeout(timeoutDelayMillis);
                state = http.getResponseCode();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (http != null) {
                    http.disconnect();
                }
            }
            Looper looper = Looper.getMainLooper();
            // The result is handled on the main thread, where the WebView may be used.
            mHandler = new HttpMsgHandler(looper);
            mHandler.removeMessages(0);
            Message msg = new Message();
            msg.arg1 = state;
            // The result arrives 1500 ms later, so each retry adds that delay to the check time.
            mHandler.sendMessageDelayed(msg,reloadDelayMillis);
        }
    }
    /**
     * Only status 0 or 404 counts as an error. Any other response code loads the page.
     */
    private class HttpMsgHandler extends Handler {
        public HttpMsgHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity ac = (Activity) getContext();
            String confirm = ac.getString(R.string.confirm);
            String hint = ac.getString(R.string.hint);
            httpMsg = "";
            if (msg.arg1 == 0)
                httpMsg += ac.getText(R.string.setting_error);
            if (msg.arg1 == HttpURLConnection.HTTP_NOT_FOUND)
                httpMsg += ac.getText(R.string.notfound_error) + "-code:" + msg.arg1;
            if (httpMsg.equals("")) {
                networkError = false;
                superLoadUrl(urlStr);
            } else {
                // Starting from 3, the check runs four times in all before the dialog appears.
                if(reloadErrorTime > 0) {
                    networkError = true;
                    getStatusMsg(urlStr);
                    Log.e("SHLog", "getStatusMsg:-code:"+msg.arg1+"-reloadErrorTime-"+reloadErrorTime);
                    reloadErrorTime--;
                }else {
                    GameClientUtil.ShowAlertDialog(ac, hint, httpMsg, confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            reloadErrorTime = 3;
                            if ( mContext != null) {
                                Activity activity = (Activity) mContext;
                                activity.finish();
                                // Restarts the activity with the intent it was started with.
                                activity.startActivity(activity.getIntent());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Decodes Base64 (NO_WRAP) to UTF-8 text and returns "" if that charset is unsupported. Input
     * that is not Base64 throws IllegalArgumentException, which is not caught here.
     */
    public String decrypt(String encodeWord){
        String decodeWord = "";
        try {
            decodeWord = new String(Base64.decode(encodeWord, Base64.NO_WRAP), "utf-8");
            Log.i("Tag","decode wrods = "+ decodeWord);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodeWord;
    }

}
