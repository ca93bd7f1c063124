package com.quavedor.sdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dornebex.sdk.SDKEventManagerModel;
import com.quavedor.DialogManager;
import com.quavedor.FloatingConfig;
import com.quavedor.HttpRequest;
import com.quavedor.LayoutVisibility;
import com.quavedor.floatingView.FloatingViewController;
import com.quavedor.login.LoginDialog;
import com.quavedor.login.LoginManager;
import com.quavedor.login.LoginResult;
import com.quavedor.login.QuickLoginDialog;
import com.quavedor.sdk.callback.ExitCallback;
import com.quavedor.sdk.callback.LoginCallback;
import com.quavedor.third.base.BaseSDK;
import com.quavedor.third.base.SdkCallback;
import com.quavedor.util.PwdCipher;
import com.quavedor.util.RequestParamsUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.SHLog;
import com.quavedor.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SDK业务请求：初始化、登录、角色上报、支付等，结果通过SDKEntry的SdkCallback返回
 */
public class RequestManager {
    private static RequestManager instance;
    private final SDKEventManagerModel model = new SDKEventManagerModel();
    private String sdkExtra = "";

    /** 服务端应答{"ret":..,"msg":..}，网络失败或应答无法解析时ret为-101 */
    private interface Result {
        void onResult(int ret, String msg) throws JSONException;
    }

    public static RequestManager getSdkInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    private static String params(String... fields) {
        return RequestParamsUtil.getURLEncoded(fields);
    }

    private void commit(final HttpRequest request, final Result result) {
        request.setBaseUrl(SDKSettings.API_URL);
        if (!TextUtils.isEmpty(SDKSettings.package_code)) {
            request.addRequestFormParam("package_code", SDKSettings.package_code);
        }
        com.quavedor.RequestManager.getInstance().commitRequestTask(request, new com.quavedor.RequestManager.RequestCallback() {
            @Override
            public void onResponse(int code, String response, String msg) {
                try {
                    JSONObject json = new JSONObject(response);
                    result.onResult(json.getInt("ret"), json.optString("msg", ""));
                } catch (JSONException e) {
                    SHLog.e(request.getRequestID() + ": " + e.getMessage());
                    onFailure(code, response, e.getMessage());
                }
            }

            @Override
            public void onFailure(int code, String response, String msg) {
                try {
                    result.onResult(-101, msg);
                } catch (JSONException e) {
                    SHLog.e(request.getRequestID() + ": " + e.getMessage());
                }
            }
        });
    }

    public void setSdkExtra(String json) {
        this.sdkExtra = json;
    }

    /**
     * 激活：服务端配置填入SDKSettings后回调初始化结果
     */
    public void requestInit(Activity activity) {
        String param = params(SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, SDKSettings.system,
                SDKSettings.version, SDKSettings.model, SDKSettings.versionCode);
        commit(model.sdkInit(param), new Result() {
            @Override
            public void onResult(int ret, String msg) throws JSONException {
                SdkCallback callback = SDKEntry.getSdkInstance().getCallBack();
                if (ret != 0) {
                    callback.onInitCallback(false, msg);
                    return;
                }
                JSONObject config = new JSONObject(msg);
                SDKSettings.isThirdLogin = config.optBoolean("isThirdLogin");
                SDKSettings.isThirdPayment = config.optBoolean("isThirdPayment");
                SDKSettings.isForceUpdate = config.optBoolean("isForceUpdate");
                SDKSettings.url = config.optString("url");
                SDKSettings.md5 = config.optString("md5");
                SDKSettings.lb_title = config.optString("lb_title");
                SDKSettings.lb_content = config.optString("lb_content");
                SDKSettings.firstColor = config.optString("fristColor", SDKSettings.firstColor);
                SDKSettings.secondColor = config.optString("secondColor", SDKSettings.secondColor);
                SDKSettings.isPhoneRegister = config.optBoolean("isPhoneRegister");
                SDKSettings.kf_qq = config.optString("kf_qq");
                SDKSettings.kf_qqun = config.optString("kf_qqun");
                SDKSettings.kf_weixin = config.optString("kf_weixin");
                SDKSettings.kf_time = config.optString("kf_time");
                LayoutVisibility.ControlKFSwitch(config.optInt("switch"));
                callback.onInitCallback(true, SDKSettings.isThirdLogin ? "thirdStartInit" : "init success");
            }
        });
    }

    /**
     * 聚合登录：有保存的账号时快速登录，否则打开登录框
     */
    public void sdkLogin(Activity activity) {
        SDKEntry.getSdkInstance().loginManager = new LoginManager(activity);
        if (Utils.getSharedPreferences(activity, "quavedor", "username").equals("")) {
            DialogManager.getInstance().startDialogView(activity, LoginDialog.class);
        } else {
            DialogManager.getInstance().startDialogView(activity, QuickLoginDialog.class);
        }
    }

    /**
     * 第三方登录：渠道返回的uid、token交给服务端校验换取SDK账号
     */
    public void thirdLogin(String msg, final LoginCallback callback) {
        JSONObject third;
        try {
            third = new JSONObject(msg);
        } catch (JSONException e) {
            callback.onLoginFailed(-1, msg);
            return;
        }
        String param = params(SDKSettings.gameId, SDKSettings.channelId, third.optString("uid"), third.optString("token"),
                third.optString("checkTokenUrl"), sdkExtra);
        commit(model.requestThirdLogin(param), new Result() {
            @Override
            public void onResult(int ret, String msg) throws JSONException {
                if (ret != 0) {
                    callback.onLoginFailed(ret, msg);
                    return;
                }
                JSONObject user = new JSONObject(msg);
                SDKSettings.uid = user.getString("uid");
                SDKSettings.token = user.getString("token");
                SDKEntry.getSdkInstance().loggedIn = true;
                LoginResult loginResult = new LoginResult();
                loginResult.setUid(SDKSettings.uid);
                loginResult.setToken(SDKSettings.token);
                callback.onLoginSuccess(0, loginResult);
            }
        });
    }

    /**
     * 登录后取悬浮窗菜单，填入FloatingConfig后显示悬浮按钮
     */
    public void requestShowFloatView(final Activity activity) {
        commit(model.requestShowFloatView(params(SDKSettings.gameId, SDKSettings.channelId, SDKSettings.token)), new Result() {
            @Override
            public void onResult(int ret, String msg) throws JSONException {
                if (ret != 0 || !SDKEntry.getSdkInstance().loggedIn) {
                    return;
                }
                JSONArray lists = new JSONArray(msg);
                List<String> urlList = new ArrayList<String>();
                for (int i = 0; i < lists.length(); i++) {
                    urlList.add(lists.getString(i));
                }
                FloatingConfig.setURLLIST(urlList);
                FloatingConfig.setCONTROLLER(FloatingViewController.getSdkInstance(activity));
                FloatingConfig.getCONTROLLER().init();
            }
        });
    }

    public void requestActionLog(Activity activity, String action, JSONObject extra) {
        String param = params(SDKSettings.gameId, SDKSettings.channelId, SDKSettings.uid, action, extra == null ? "" : extra.toString());
        commit(model.requestSetActionLog(param), new Result() {
            @Override
            public void onResult(int ret, String msg) {
                SHLog.i("action/log " + ret + " " + msg);
            }
        });
    }

    /**
     * 退出确认框，确定后回调退出（即渠道SDK基类的默认退出框）
     */
    public void exitGame(Activity activity, ExitCallback callback, SdkCallback sdkCallback) {
        new BaseSDK() {
        }.SDKExit(activity, sdkCallback, null);
    }

    /**
     * 角色上报：type 1创建角色，2进入游戏，其余为角色升级
     */
    public void uploadUserInfo(Activity activity, String type, String roleid, String rolename, String level, String serverid,
                               String servername, String hasgold, String vip, String createtime, String sword, String ext) {
        final SdkCallback callback = SDKEntry.getSdkInstance().getCallBack();
        if (SDKSettings.isThirdLogin) {//渠道登录时角色信息同时交给渠道
            JSONObject role = new JSONObject();
            try {
                role.put("type", type).put("roleId", roleid).put("roleName", rolename).put("roleLevel", level)
                        .put("serverId", serverid).put("serverName", servername).put("createTime", createtime);
            } catch (JSONException e) {
                SHLog.e(e.getMessage());
            }
            callback.onUploadInfoCallback(false, role.toString());
        }
        String param = params(SDKSettings.gameId, SDKSettings.channelId, SDKSettings.uid, roleid, rolename, level, serverid,
                servername, hasgold, vip, createtime, sword, ext);
        HttpRequest request = "1".equals(type) ? model.requestCreaterRole(param)
                : "2".equals(type) ? model.requestEnterGame(param) : model.requestRoleUpgrade(param);
        commit(request, new Result() {
            @Override
            public void onResult(int ret, String msg) {
                if (ret == 0) {
                    callback.onUploadInfoCallback(true, "requestUploadUserInfo");
                } else {
                    SHLog.e("uploadUserInfo " + ret + " " + msg);
                }
            }
        });
    }

    /**
     * 剪贴板中有从网页复制的登录凭证时，向服务端换取账号，下次打开登录框时自动登录
     */
    public void requestCopyGetLoginInfo(final Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || TextUtils.isEmpty(clip.getItemAt(0).getText())) {
            return;
        }
        String param = params(SDKSettings.gameId, SDKSettings.channelId, clip.getItemAt(0).getText().toString());
        commit(model.requestCopyLogin(param), new Result() {
            @Override
            public void onResult(int ret, String msg) throws JSONException {
                if (ret != 0) {
                    return;
                }
                JSONObject account = new JSONObject(msg);
                SharedPreferences.Editor editor = activity.getSharedPreferences("quavedor", Context.MODE_PRIVATE).edit();
                editor.putString("username", account.getString("username"));
                editor.putString("password", PwdCipher.encrypt(account.getString("password")));
                editor.putBoolean("pasteLoginToken", true);
                editor.commit();
            }
        });
    }

    public void requestGetADInfo(Activity activity) {
        commit(model.requestGetADParams(params(SDKSettings.gameId, SDKSettings.channelId, SDKSettings.package_code)), new Result() {
            @Override
            public void onResult(int ret, String msg) {
                SHLog.i("package_tg_params " + ret + " " + msg);
            }
        });
    }

    /**
     * 支付初始化：服务端下单，订单号及渠道参数写入支付参数后回调
     */
    public void requestInitPay(final HashMap<String, Object> payParams, Activity activity) {
        final SdkCallback callback = (SdkCallback) payParams.get("SdkCallback");
        String param = params(SDKSettings.gameId, SDKSettings.channelId, (String) payParams.get("uid"),
                (String) payParams.get("role_id"), (String) payParams.get("role_name"), (String) payParams.get("role_level"),
                (String) payParams.get("server_id"), (String) payParams.get("server_name"), (String) payParams.get("game_no"),
                (String) payParams.get("pay_money"), (String) payParams.get("order_desc"), (String) payParams.get("order_name"),
                (String) payParams.get("product_name"), (String) payParams.get("ext"));
        commit(model.requestInitPay(param), new Result() {
            @Override
            public void onResult(int ret, String msg) throws JSONException {
                if (ret != 0) {
                    callback.onPayInitCallback(false, msg);
                    return;
                }
                JSONObject order = new JSONObject(msg);
                payParams.put("order_num", order.getString("order_num"));
                payParams.put("3rdext", order.optString("3rdext"));
                payParams.put("uname", order.optString("uname", SDKSettings.uname));
                payParams.put("notify_url", order.optString("url"));
                callback.onPayInitCallback(true, msg);
            }
        });
    }

    /**
     * SDK收银：订单交给支付结果通知地址，由PayResultHandler查询支付结果
     */
    public void sdkPay(Activity activity, HashMap<String, Object> payParams) {
        SdkCallback callback = (SdkCallback) payParams.get("SdkCallback");
        callback.onPayExtParamCallback(true, payParams, (String) payParams.get("notify_url"));
    }
}
