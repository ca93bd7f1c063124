package com.client;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.client.sdk.GameClientSDK;
import com.quavedor.bean.AdTypeInfo;
import com.quavedor.bean.GameRoleBean;
import com.quavedor.bean.PayInfo;
import com.quavedor.login.LoginResult;
import com.quavedor.sdk.SDKEntry;
import com.quavedor.sdk.callback.ExitCallback;
import com.quavedor.sdk.callback.InitCallback;
import com.quavedor.sdk.callback.LoginCallback;
import com.quavedor.sdk.callback.LogoutCallback;
import com.quavedor.sdk.callback.PayCallback;
import com.quavedor.util.SHLog;
import com.quavedor.videoadvertise.AdVideoCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5游戏调用的SDK：页面传来的JSON字符串转成 SDKEntry 的调用，结果经 SdkCallback 回给页面
 */
public class Sdk {
    /** 系统分享面板的请求码，返回时回调页面 */
    private static final int SHARE_REQUEST = 921;
    /**
     * Created on first call under the class lock; later calls return the same object.
     */
    private static Sdk instance = null;
    /**
     * Set only by init; every other method uses activity or callback, so init must run first.
     */
    private Activity activity;
    private SdkCallback callback;
    /**
     * Holds the url of the latest share only; a second share before the first returns replaces it.
     */
    private String shareUrl = "";

    public static Sdk getInstance() {
        synchronized (Sdk.class) {
            if (instance == null) {
                instance = new Sdk();
            }
        }
        return instance;
    }

    /**
     * Each init result goes to initCallback first, then to the page through SdkCallback.
     */
    public void init(Activity activity, final SdkCallback sdkCallback, final InitCallback initCallback) {
        this.activity = activity;
        this.callback = sdkCallback;
        SDKEntry.getSdkInstance().initSdk(activity, new InitCallback() {
            @Override
            public void onInitSuccess(int code, String msg) {
                initCallback.onInitSuccess(code, msg);
                callback.onSdkInitCallback(true, msg);
            }

            @Override
            public void onInitFailed(int code, String msg) {
                initCallback.onInitFailed(code, msg);
                callback.onSdkInitCallback(false, msg);
            }

            @Override
            public void onInitError(String msg) {
                initCallback.onInitError(msg);
                callback.onSdkInitCallback(false, msg);
            }
        }, false);
        // The logout listener is registered once per init and reports to the same page callback.
        SDKEntry.getSdkInstance().setSDKLogoutListener(activity, new LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                callback.onSdkLogoutCallback(true, "logout");
            }

            @Override
            public void onLogoutFailed() {
                callback.onSdkLogoutCallback(false, "logout");
            }
        });
    }

    public void login() {
        SDKEntry.getSdkInstance().login(activity, new LoginCallback() {
            @Override
            public void onLoginSuccess(int code, LoginResult loginResult) {
                // Keys are "uid" and "token"; with org.json a null value removes the key, so a
                // null uid or token is left out.
                JSONObject json = new JSONObject();
                try {
                    json.put("uid", loginResult.getUid());
                    json.put("token", loginResult.getToken());
                } catch (JSONException e) {
                    SHLog.e(e.getMessage());
                }
                callback.onSdkLoginCallback(true, json.toString());
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                callback.onSdkLoginCallback(false, msg);
            }

            @Override
            public void onLoginError(String msg) {
                callback.onSdkLoginCallback(false, msg);
            }
        });
    }

    /**
     * 角色上报，roleInfo: type(1创建角色 2进入游戏 3升级) roleId roleName roleLevel serverId serverName hasGold vipLevel createTime sword ext
     */
    public void uploadInfo(String roleInfo) {
        SDKEntry.getSdkInstance().uploadUserInfo(activity, role(roleInfo));
    }

    /**
     * 支付，payInfo 的键同 PayInfo：uid role_id role_name role_level server_id server_name game_no pay_money(分)
     * order_desc order_name product_name product_id ext
     */
    public void pay(String payInfo) {
        // Malformed payInfo gives an empty object, so every field below is an empty string.
        JSONObject json = json(payInfo);
        PayInfo info = new PayInfo();
        // Unlike the other fields, a missing uid stays null instead of an empty string.
        info.setUid(json.optString("uid", null));
        info.setRole_id(json.optString("role_id"));
        info.setRole_name(json.optString("role_name"));
        info.setRole_level(json.optString("role_level"));
        info.setServer_id(json.optString("server_id"));
        info.setServer_name(json.optString("server_name"));
        info.setGame_no(json.optString("game_no"));
        // Passed through as text in fen, not parsed; 6.00 yuan is "600".
        info.setPay_money(json.optString("pay_money"));
        info.setOrder_desc(json.optString("order_desc"));
        info.setOrder_name(json.optString("order_name"));
        info.setProduct_name(json.optString("product_name"));
        info.setProduct_id(json.optString("product_id"));
        info.setExt(json.optString("ext"));
        SDKEntry.getSdkInstance().pay(info, new PayCallback() {
            @Override
            public void onPaySuccess(int code, String msg) {
                callback.onSdkPaymentCallback(true, msg);
            }

            @Override
            public void onPayFailed(int code, String msg) {
                callback.onSdkPaymentCallback(false, msg);
            }

            @Override
            public void onPayError(String msg) {
                callback.onSdkPaymentCallback(false, msg);
            }
        }, activity);
    }

    /**
     * 分享：shareInfo 的 title content url 交给系统分享面板，回到游戏时回调页面
     */
    public void share(String shareInfo) {
        JSONObject json = json(shareInfo);
        // Stored before the chooser opens so onActivityResult can return it to the page.
        shareUrl = json.optString("url");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, json.optString("title"));
        // trim drops the joining space when content or url is empty.
        send.putExtra(Intent.EXTRA_TEXT, (json.optString("content") + " " + shareUrl).trim());
        // The result arrives in onActivityResult under SHARE_REQUEST, whatever the resultCode.
        activity.startActivityForResult(Intent.createChooser(send, json.optString("title")), SHARE_REQUEST);
    }

    public void logout() {
        SDKEntry.getSdkInstance().logOut();
    }

    public void exit() {
        SDKEntry.getSdkInstance().exitGame(activity, new ExitCallback() {
            @Override
            public void onExit(boolean needExit) {
                callback.onSdkExitCallback(needExit, "exit");
            }
        });
    }

    public void showCustomerService() {
        SDKEntry.getSdkInstance().showCustomerService(activity);
    }

    /**
     * 广告，info 的 video banner insert 为广告位
     */
    public void playAD(String info) {
        // A missing slot key becomes an empty string.
        JSONObject json = json(info);
        AdTypeInfo adTypeInfo = new AdTypeInfo();
        adTypeInfo.setVideo(json.optString("video"));
        adTypeInfo.setBanner(json.optString("banner"));
        adTypeInfo.setInsert(json.optString("insert"));
        SDKEntry.getSdkInstance().playAd(activity, adTypeInfo, new AdVideoCallback() {
            @Override
            public void onPlaySuccess(int code, String msg) {
                callback.onSdkAdCallback(true, msg);
            }

            @Override
            public void onPlayFail(int code, String msg) {
                callback.onSdkAdCallback(false, msg);
            }
        });
    }

    /**
     * 商城，info 为角色信息（同 uploadInfo）
     */
    public void openShop(String info) {
        // Same role keys as uploadInfo, parsed by role().
        SDKEntry.getSdkInstance().openShop(activity, role(info));
    }

    //////////////////////////生命周期////////////////////////////////////////////////////

    public void onResume(Activity ac) {
        SDKEntry.getSdkInstance().sdkOnResume(ac);
    }

    public void onStop(Activity ac) {
        SDKEntry.getSdkInstance().sdkOnStop(ac);
    }

    public void onStart(Activity ac) {
        SDKEntry.getSdkInstance().sdkOnStart(ac);
    }

    public void onPause(Activity ac) {
        SDKEntry.getSdkInstance().sdkOnPause(ac);
    }

    public void onRestart(Activity ac) {
        SDKEntry.getSdkInstance().sdkOnRestart(ac);
    }

    public void onDestroy(Activity ac) {
        SDKEntry.getSdkInstance().sdkOnDestroy(ac);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        SDKEntry.getSdkInstance().onConfigurationChanged(newConfig);
    }

    public void onNewIntent(Activity ac, Intent intent) {
        SDKEntry.getSdkInstance().sdkOnNewIntent(ac, intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results under SHARE_REQUEST never reach handleResult, so this code must not clash with
        // request codes the SDK uses.
        if (requestCode == SHARE_REQUEST) {
            GameClientSDK.getInstance().shareCallback(shareUrl);
            return;
        }
        SDKEntry.getSdkInstance().handleResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity ac, int requestCode, String[] permissions, int[] grantResults) {
        SDKEntry.getSdkInstance().onRequestPermissionsResult(ac, requestCode, permissions, grantResults);
    }

    /**
     * Maps the page's camelCase keys to bean setters; all values stay strings, and a missing key
     * gives an empty string.
     */
    private static GameRoleBean role(String info) {
        JSONObject json = json(info);
        GameRoleBean bean = new GameRoleBean();
        bean.setType(json.optString("type"));
        bean.setRoleid(json.optString("roleId"));
        bean.setRolename(json.optString("roleName"));
        bean.setLevel(json.optString("roleLevel"));
        bean.setServer_id(json.optString("serverId"));
        bean.setServer_name(json.optString("serverName"));
        bean.setHasGold(json.optString("hasGold"));
        bean.setVip(json.optString("vipLevel"));
        bean.setRoleCreateTime(json.optString("createTime"));
        bean.setSword(json.optString("sword"));
        bean.setExt(json.optString("ext"));
        return bean;
    }

    /** 页面传来的JSON，格式不对时为空对象 */
    private static JSONObject json(String info) {
        try {
            return new JSONObject(info);
        } catch (JSONException e) {
            SHLog.e("Sdk json: " + info);
            // An empty object lets callers use optString without null checks.
            return new JSONObject();
        }
    }
}
