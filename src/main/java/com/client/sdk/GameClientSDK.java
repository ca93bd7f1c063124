package com.client.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.client.Sdk;
import com.client.SdkCallback;
import com.client.util.Utils;
import com.just.agentweb.AgentWebView;
import com.quavedor.sdk.callback.InitCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏SDK 接口
 *
 */
public class GameClientSDK implements SdkCallback {

    /**
     * Single shared instance. It passes page calls to Sdk and sends Sdk results back to the page
     * as javascript: URLs.
     */
    private Sdk sdk = null;
    private AgentWebView web = null;
    private Activity activity = null;
    private String WX_APPID;

    private static String  TAG = "GameClientSDK";
    private static GameClientSDK gameClientSDK = null;

    /**
     * Private: get the instance only through getInstance.
     */
    private GameClientSDK() {
        sdk = Sdk.getInstance();
    }

    public AgentWebView getWeb() {
        return web;
    }

    /**
     * sdk 初始化
     *
     * @function 初始化各渠道Sdk
     * @param activity game activity
     * @param callBack 调用sdk后的回调函数
     */
    @JavascriptInterface
    public void a1(Activity activity, InitCallback callBack) {
        sdk.init(activity, this, callBack);
        // Every method that uses activity needs a1 to have run first, or activity is still null.
        this.activity = activity;
        WX_APPID = Utils.getParamCnfValuebyKey( activity, "quavedor_param.cnf", "WX_APPID");
    }

    /**
     * sdk 登录
     *
     * 使用sdk的登录界面
     *
     */
    @JavascriptInterface
    public void a2() {
        Log.d(TAG,"login");
        // JavascriptInterface calls arrive on a WebView background thread, so SDK calls are posted
        // to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.login();
            }
        });
    }

    /**
     * sdk 微信登录
     * @param info 微信auth所需参数
     *             String AppId --- 应用唯一标识
     *             String state --- 状态参数
     *             String scope --- 应用授权作用域
     *
     */
    @JavascriptInterface
    public void a3(final String info) {
        Log.d(TAG,"wxLogin" + info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Malformed JSON is only logged and causes no other effect.
                    JSONObject jsonObject = new JSONObject(info);
                    jsonObject.optString("appid", "");
                    jsonObject.optString("scope", "");
                    jsonObject.optString("state", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 上传游戏角色信息
     * 游戏角色信息一般包含角色ID，角色名字，角色级别等
     * 在创建角色，进入游戏，角色升级等逻辑时调用
     *
     * @function 上传账户信息
     * @param roleInfo 游戏角色信息
     */
    @JavascriptInterface
    public void a4(final String roleInfo) {
        Log.d(TAG,"uploadInfo");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.uploadInfo(roleInfo);
            }
        });
    }

    /**
     * 支付信息
     * 支付相关信息，平台根据厂商不同，信息各不相同
     * 一般包括商品名字 ,角色ID，角色等级等
     *
     * @param payInfo json类型
     * @function 支付
     */
    @JavascriptInterface
    public void a5(final String payInfo) {
        Log.d(TAG,"pay " + payInfo);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.pay(payInfo);
            }
        });
    }

    /**
     * 分享
     *
     * @param shareInfo 分享信息
     */
    @JavascriptInterface
    public void a6(final String shareInfo) {
        Log.d(TAG,"share " + shareInfo);
        // This check only shows a warning; the share still runs without write access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int writePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity,"请打开设置-应用程序-打开读写权限", Toast.LENGTH_LONG).show();
            }

        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
                if (!appDir.exists()) {
                    appDir.mkdir();
                }
                sdk.share(shareInfo);
                JSONObject json = new JSONObject();
                try {
                    json.put("timeline", "朋友圈");
                    json.put("friend", "微信好友");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 注销账号
     *
     * @function 注销账号
     */
    @JavascriptInterface
    public void a7() {
        Log.d(TAG,"logout");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.logout();
            }
        });
    }

    /**
     * 退出游戏
     *
     * 使用sdk的退出界面
     */
    @JavascriptInterface
    public void a8() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.exit();
            }
        });
    }


    /**
     * 客服接口
     *
     * @function 直接进入客服中心
     */
    @JavascriptInterface
    public void a9() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.showCustomerService();
            }
        });

    }

    /**
     * 设置广告参数
     *
     * @param info JSON 格式
     */
    @JavascriptInterface
    public void a10(final String info){
        Log.d(TAG,"playAD = " + info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.playAD(info);
            }
        });
    }

    /**
     * 打开商城
     *
     * @param info URL
     */
    @JavascriptInterface
    public void a11(final String info){
        Log.d(TAG,"openShop = " + info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.openShop(info);
            }
        });
    }

    /**
     * 打开浏览器
     *
     * @param urlInfo url地址
     *
     *
     */
    @JavascriptInterface
    public void a12(final String urlInfo){
        Log.d(TAG,"openAndBrowser = " + urlInfo);
        String url = "";
        try {
            JSONObject jsonObject = new JSONObject(urlInfo);
            url = jsonObject.optString("open_url", "");
        } catch (JSONException e) {
            Log.e(TAG," (openAndBrowser) parse url info error = " + e.getMessage());
            return;
        }

        // A missing or empty open_url ends the call without opening anything.
        if ("".equals(url)) {
            Log.e(TAG," (openAndBrowser) url is empty, return");
            return;
        }

        final String finalUrl = url;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri contentUrl = Uri.parse(finalUrl);
                intent.setData(contentUrl);
                activity.startActivity(intent);
            }
        });
    }



    /**
     * X5WebView calls this when it is built, so the most recently built view receives all
     * callbacks.
     */
    public void setWebView(AgentWebView webview) {
        this.web = webview;
    }

    //初始化 渠道回调方法
    public void initCallback(final String info) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                web.loadUrl("javascript:initCallback('" + info + "')");
            }
        });
    }

    public void loginCallback(final String info) {
        Log.i("SHLog","info = "+info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Empty info means the login was cancelled or failed (see onSdkLoginCallback).
                if(info.equals("")){
                    web.loadUrl("javascript:onLoginCancel()");
                }else {
                    // info is inserted without quotes, so it must be a valid JS expression such as
                    // a JSON object.
                    web.loadUrl("javascript:loginCallback(" + info + ")");
                }
            }
        });
    }

    public void paymentCallback(boolean success, final String info) {

        final String json;
        if (success) {
            // info is wrapped as a JSON string. For example, info "123" gives
            // {"ret":"success","info":"123"}.
            json = String.format("{\"ret\":\"success\",\"info\":\"%s\"}", info);
        } else {
            json = String.format("{\"ret\":\"fail\",\"info\":\"%s\"}", info);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The function name comes from decoding the Base64 constant.
                web.loadUrl("javascript:" + Utils.decoBase64("cGF5bWVudENhbGxiYWNr") + "('" + json + "')");
            }
        });
    }

    public void logoutCallback(final String info) {
        final String json = String.format("{\"ret\":\"success\",\"info\":\"%s\"}", info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("SHLog","回调url = javascript:logoutCallback('" + json + "')");
                web.loadUrl("javascript:logoutCallback('" + json + "')");
                // The page reloads after the logout script has been queued.
                web.reload();
            }
        });
    }


    public void shareCallback(final String info) {
        final String json = String.format("{\"ret\":\"success\",\"info\":\"%s\"}", info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                web.loadUrl("javascript:shareCallback('" + json + "')");
            }
        });
    }

    public void exitCallback(final String info) {
        final String json = String.format("{\"ret\":\"success\",\"info\":\"%s\"}", info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                web.loadUrl("javascript:exitCallback('" + json + "')");
            }
        });
    }

    public void adCallback(boolean success, final String info) {
        final String json;
        if (success) {
            json = String.format("{\"ret\":\"success\",\"info\":\"%s\"}", info);
        } else {
            json = String.format("{\"ret\":\"fail\",\"info\":\"%s\"}", info);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("SHLog","ad回调url = javascript:adCallback('" + json + "')");
                web.loadUrl("javascript:adCallback('" + json + "')");
            }
        });
    }


    //////////////////////////生命周期////////////////////////////////////////////////////

    public void onResume(Activity ac) {
        // Lifecycle methods pass the host activity's events to Sdk unchanged.
        sdk.onResume(ac);
    }

    public void onStop(Activity ac) {
        sdk.onStop(ac);
    }

    public void onStart(Activity ac) {
        sdk.onStart(ac);
    }

    public void onPause(Activity ac) {
        sdk.onPause(ac);
    }

    public void onRestart(Activity ac) {
        sdk.onRestart(ac);
    }

    public void onDestroy(Activity ac) {
        sdk.onDestroy(ac);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        sdk.onConfigurationChanged(newConfig);
    }

    public void onNewIntent(Activity ac, Intent intent) {
        sdk.onNewIntent(ac, intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity ac, int requestCode, String[] permissions, int[] grantResults) {
        sdk.onRequestPermissionsResult(ac, requestCode,permissions ,grantResults);
    }

    /**
     * Creates the one instance on first use. The lock makes concurrent first calls get the same
     * object.
     */
    public static GameClientSDK getInstance() {
        synchronized (GameClientSDK.class) {
            if (gameClientSDK == null) {
               gameClientSDK = new GameClientSDK();
            }
        }
        return gameClientSDK;
    }
    //////////////////////////---接收sdk返回------------------------------------------------------
    /**
     * 接收SDK初始化的厂商回调
     *
     * @param data - 厂商返回信息
     */
    @Override
    public void onSdkInitCallback(boolean sucess, final String data) {
        // A failed init is never reported to the page.
        if (sucess) {
            initCallback(data);
        }
    }

    /**
     * 接收SDK执行 登录方法后的厂商 回调
     *
     * @param data - 厂商返回信息
     */
    @Override
    public void onSdkLoginCallback(boolean sucess, String data) {
        // A failed login is passed on as "", which the page receives as onLoginCancel.
        if (sucess){
            loginCallback(data);
        }
        else {
            // 登录取消回调格式 ""
            loginCallback("");
        }
    }

    /**
     * 接收SDK执行支付后的厂商回调
     */
    @Override
    public void onSdkPaymentCallback(boolean sucess, String data) {
        // Both outcomes reach the page, with ret set to "success" or "fail".
        paymentCallback(sucess, data);
    }

    /**
     * 接收SDK执行退出调用厂商方法的回调
     *
     * @param data - 厂商返回信息
     */
    @Override
    public void onSdkExitCallback(boolean sucess, String data) {
        if (sucess) {
            // A successful exit ends the whole process. A failed one does nothing.
            System.exit(0);
        }
    }

    @Override
    public void onSdkLogoutCallback(boolean sucess, String data) {
        if (sucess) {
            // A failed logout is never reported to the page.
            logoutCallback(data);
        }
    }

    @Override
    public void onSdkAdCallback(boolean sucess, String data) {
        adCallback(sucess, data);
    }
}
