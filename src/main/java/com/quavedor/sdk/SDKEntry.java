/*
 * Gives a game one entry point for SDK setup, login, logout, payment, ads, role reporting and
 * forwarding of Activity lifecycle events. Each call goes either to RequestManager's aggregated
 * flow or, when SDKSettings.isThirdLogin is set, to the BaseSDK that initSdk takes from ThirdSDK.
 * Results from both paths come back through the shared sdkCallback. It passes them on to the
 * game's stored init, login, pay, exit and logout callbacks and reports payment and exit events to
 * AdvertiseManager. initSdk must run first, because it stores the Activity, thirdSdk and
 * advertiseManager that most other methods use without checks, and it holds back the init request
 * until the user accepts a consent dialog whose answer is saved in SharedPreferences.
 */
package com.quavedor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.quavedor.NXBAdvertise.AdvertiseManager;
import com.quavedor.NXBAdvertise.AdvertisePaymentInfo;
import com.quavedor.ForceNoticeDialog;
import com.quavedor.bean.AdTypeInfo;
import com.quavedor.bean.GameRoleBean;
import com.quavedor.bean.PayInfo;
import com.quavedor.PayResultHandler;
import com.quavedor.PermissionUtil;
import com.quavedor.FloatingConfig;
import com.quavedor.AssetGamePathUtil;
import com.quavedor.AssetCopier;
import com.quavedor.BoolCallback;
import com.quavedor.UpdateFileInfo;
import com.quavedor.GameUpdater;
import com.quavedor.login.LoginResult;
import com.quavedor.login.LoginManager;
import com.quavedor.HotFixManager;
import com.quavedor.AnnounceDialog;
import com.quavedor.sdk.callback.ExitCallback;
import com.quavedor.sdk.callback.InitCallback;
import com.quavedor.sdk.callback.LoginCallback;
import com.quavedor.sdk.callback.LogoutCallback;
import com.quavedor.sdk.callback.PayCallback;
import com.quavedor.third.base.BaseSDK;
import com.quavedor.third.base.SdkCallback;
import com.quavedor.third.sdk.ThirdSDK;
import com.quavedor.ConfirmAgainDialog;
import com.quavedor.usercenter.UserCenterHelper;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.SHLog;
import com.quavedor.util.Utils;
import com.quavedor.util.ToastUtil2;
import com.quavedor.videoadvertise.AdVideoCallback;
import com.quavedor.videoadvertise.AdVideoManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. Its fields hold the game's callbacks and the state of the current init,
 * login and payment, and each new call of a given kind overwrites the state left by the previous
 * one.
 */
public class SDKEntry {
    /**
     * volatile so that the double-checked locking in getSdkInstance hands other threads a fully
     * constructed object.
     */
    private static volatile SDKEntry instance = null;
    /**
     * Public, and cleared directly through the singleton in logOut and setSDKLogoutListener;
     * isLogined reads it to guard user-facing actions.
     */
    public boolean loggedIn = false;
    public LoginManager loginManager;
    private AnnounceDialog privacyDialog;
    private ConfirmAgainDialog refuseDialog;
    /**
     * Set only by onInitCallback; login reads it to choose between logging in and asking for init
     * again.
     */
    private boolean initialized = false;
    private String level;
    /**
     * Rebuilt on every pay call; handleResult returns early while it is still null, that is,
     * before the first payment.
     */
    private HashMap<String, Object> payParams;
    private InitCallback initCallback;
    private LoginCallback loginCallback;
    private PayCallback payCallback;
    private ExitCallback exitCallback;
    private String logTag = "xlsdksdk";
    private BaseSDK thirdSdk = null;
    private GameUpdater gameUpdater;
    private Activity activity = null;
    /**
     * Counts the init requests that login made while init had not yet succeeded. It is capped at
     * three, and any value above zero makes the third-party init stage go straight on to SDKLogin.
     */
    private int initRetryCount = 0;
    private AdvertiseManager advertiseManager = null;
    private AdVideoManager adVideoManager = null;
    private AdVideoCallback adVideoCallback;
    private LogoutCallback logoutCallback;
    /**
     * Starts as an empty bean, so the exit and logout reports to AdvertiseManager have a role to
     * send before uploadUserInfo stores the game's real one.
     */
    private GameRoleBean gameRoleBean = new GameRoleBean();
    /**
     * Both URLs stay empty unless the rhParam config supplies them, and needsAgreement skips the
     * consent dialog when either one is empty.
     */
    private String privacyUrl = "";
    private String userAgreementUrl = "";

    private SDKEntry() {
    }

    /**
     * Reads PACKAGE_CODE from quavedor_param.cnf through Utils; it is static, so it works without
     * the singleton.
     */
    public static String getPackageCode(Activity activity) {
        return Utils.getParamCnfValuebyKey(activity, "quavedor_param.cnf", "PACKAGE_CODE");
    }

    /**
     * Double-checked locking: the unlocked first check avoids taking the lock once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static SDKEntry getSdkInstance() {
        if (instance == null) {
            synchronized (SDKEntry.class) {
                if (instance == null) {
                    instance = new SDKEntry();
                }
            }
        }
        return instance;
    }

    /**
     * 退出游戏接口
     */
    public void exitGame(Activity activity, ExitCallback callback) {
        SHLog.i("thirdSdk exitGame");
        Log.i("SHTest", "{\"action\":\"退出游戏\"}");
        // Stored before dispatch because the result arrives later in
        // sdkCallback.onExitGameCallback, which calls onExit only when success is true.
        this.exitCallback = callback;
        // The aggregated path passes both the game's callback and sdkCallback to RequestManager;
        // the third-party path uses thirdSdk, which stays null until initSdk has run.
        if (!SDKSettings.isThirdLogin) {
            RequestManager.getSdkInstance().exitGame(activity, callback, sdkCallback);
        } else {
            thirdSdk.SDKExit(activity, sdkCallback, null);
        }
    }

    public AdVideoCallback getAdVideoCallback() {
        return adVideoCallback;
    }

    public SdkCallback getCallBack() {
        return sdkCallback;
    }

    /**
     * Resolves the bundled loading image through AssetGamePathUtil; setGameLoadingPath copies the
     * same asset name out to a chosen file.
     */
    public String getGameLoadingPath(Context context) {
        return AssetGamePathUtil.getGameDwPath(context, "shansu/SSQuickPackLoading.png");
    }

    public String getGameLogoPath(Context context) {
        return AssetGamePathUtil.getGameDwPath(context, "shansu/SSQuickPackLogo.png");
    }

    public GameRoleBean getGameRoleBean() {
        return gameRoleBean;
    }

    public LoginCallback getLoginCall() {
        return loginCallback;
    }

    /**
     * Forwards the activity result to whichever login path is active. Then, if a payment has been
     * started, it treats requestCode 1 as the payment page returning.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (!SDKSettings.isThirdLogin) {
            if (loginManager != null) {
                loginManager.handleActivityResult(requestCode, resultCode, data);
            }
        } else {
            thirdSdk.onActivityResult(requestCode, resultCode, data);
        }
        if (payParams == null) return;
        // resultCode 1 means success and 2 means the user closed the page. Any other code still
        // reaches paymentFinish, with success left at its default and the game's PayCallback not
        // called.
        if (requestCode == 1) {
            AdvertisePaymentInfo advertisePaymentInfo = new AdvertisePaymentInfo();
            // pay_money is a decimal string that is cut down to whole units, e.g. "6.99" gives
            // 6.99 and then 6. A string that is not a number throws NumberFormatException.
            advertisePaymentInfo.amount = Double.valueOf((String) payParams.get("pay_money")).intValue();
            // Optional: the discount is set only when payParams holds a discount string, which is
            // parsed as a float.
            String discount = (String) payParams.get("discount");
            if (discount != null) {
                advertisePaymentInfo.discount = Float.parseFloat(discount);
            }
            advertisePaymentInfo.contentId = "1";
            advertisePaymentInfo.name = (String) payParams.get("product_name");
            switch (resultCode) {
                case 1:
                    advertisePaymentInfo.success = true;
                    payCallback.onPaySuccess(1, "pay--success");
                    SHLog.i("pay--success");
                    break;
                case 2:
                    SHLog.i("pay--close");
                    advertisePaymentInfo.success = false;
                    payCallback.onPayFailed(1, "pay--close");
                    break;
            }
            advertiseManager.paymentFinish(activity, advertisePaymentInfo);
        }
    }

    /**
     * 初始化SDK
     */
    public void initSdk(Activity activity, InitCallback callback, boolean isDebug) {
        // Both consent URLs are read before needsAgreement runs, because it needs both of them to
        // be non-empty.
        this.privacyUrl = Utils.getParamCnfValuebyKey(activity, "quavedor_rhParam.cnf", "PRIVACY_URL");
        this.userAgreementUrl = Utils.getParamCnfValuebyKey(activity, "quavedor_rhParam.cnf", "USER_AGREEMENT_URL");
        // Every later callback, dialog and ad call uses this stored Activity, so initSdk has to
        // come before the other calls.
        this.activity = activity;
        this.thirdSdk = ThirdSDK.getInstance();
        SDKSettings.isDebug = isDebug;
        initCallback = callback;
        PermissionUtil.closeAndroidPDialog();//关闭Android P弹窗
        advertiseManager = AdvertiseManager.defaultManager(activity);
        // On a first run with both URLs configured, the consent dialog is shown and
        // SDKSettings.initSetting and the init request wait until the user accepts; otherwise both
        // run at once.
        if (needsAgreement()) {
            showPrivacyDialog();
        } else {
            SDKSettings.initSetting(activity);
            startInit();
        }
    }

    /**
     * Has a side effect: it shows a need-login toast whenever it returns false, so callers use it
     * as a guard that also tells the user why nothing happened.
     */
    public boolean isLogined() {
        if (!loggedIn) {
            ToastUtil2.show(activity, activity.getString(ResourceUtil.getStringId(activity, "quavedor_need_login")));
        }
        return loggedIn;

    }


    /**
     * Passes the action name and JSON payload to RequestManager for reporting; the two-argument
     * overload below passes null as the payload.
     */
    public void logAction(Activity activity, String action, JSONObject jsonObject) {
        RequestManager.getSdkInstance().requestActionLog(activity, action, jsonObject);
    }

    /**
     * 注销（弹出注销按钮）
     */
    public void logOut() {
        // When not logged in, the only effect is the toast from isLogined.
        if (!isLogined()) {
            return;
        }
        // The aggregated path removes the floating windows, logs out the LoginManager when one
        // exists, and calls the listener directly, so setSDKLogoutListener must have stored
        // logoutCallback first. The third-party path reports later through onLogOutCallback.
        if (!SDKSettings.isThirdLogin) {
            if (loginManager != null) {
                if (FloatingConfig.getCONTROLLER() != null) {
                    FloatingConfig.getCONTROLLER().removeAllWindow();
                }
                loginManager.logOut();
            }
            logoutCallback.onLogoutSuccess();
            SDKEntry.getSdkInstance().loggedIn = false;
        } else {
            thirdSdk.SDKLogout();
        }
    }

    /**
     * 登入接口
     */
    public void login(Activity activity, LoginCallback callback) {
        // A pending forced update blocks login completely.
        if (SDKSettings.isForceUpdate) {
            return;
        }
        this.loginCallback = callback;
        // The third-party SDK's extra info is refreshed on every login attempt, before any request
        // goes out.
        RequestManager.getSdkInstance().setSdkExtra(thirdSdk.getSDKextraInfo(activity));
        // Until init succeeds, each login call asks for init again instead of logging in, at most
        // three times. For example, if init keeps failing, the fourth call only shows the
        // init-failed toast.
        if (!initialized) {
            if (initRetryCount >= 3) {
                ToastUtil2.show(activity, activity.getString(ResourceUtil.getStringId(activity, "quavedor_init_fail")));
                return;
            }
            RequestManager.getSdkInstance().requestInit(activity);
            initRetryCount++;
        } else {
            // Once initialized, isThirdLogin picks the login path; third-party results come back
            // through sdkCallback.onLoginCallback.
            if (!SDKSettings.isThirdLogin) {
                SHLog.i("聚合登录");
                RequestManager.getSdkInstance().sdkLogin(activity);
            } else {
                SHLog.i("第三方登录");
                thirdSdk.SDKLogin(activity, sdkCallback, null);
            }
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (thirdSdk != null) {
            SHLog.i("thirdSdk onConfigurationChanged");
            thirdSdk.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (thirdSdk != null) {
            SHLog.i("thirdSdk onRequestPermissionsResult");
            // An empty grantResults array, which Android delivers when a permission request is
            // cancelled, is not forwarded.
            if (grantResults.length == 0) return;
            thirdSdk.onRequestPermissionsResult(activity, requestCode, permissions,
                    grantResults);
        }

    }

    /**
     * Copies the role bean into the key names the third-party shop uses and passes the map to
     * SDKOpenShop. Unlike uploadUserInfo it needs no login and does not store the bean, though it
     * does overwrite level.
     */
    public void openShop(Activity activity, GameRoleBean gameRoleBean) {
        level = gameRoleBean.getLevel();
        String roleid = gameRoleBean.getRoleid();
        String rolename = gameRoleBean.getRolename();
        String serverid = gameRoleBean.getServer_id();
        String servername = gameRoleBean.getServer_name();
        String hasgold = gameRoleBean.getHasGold();
        String vip = gameRoleBean.getVip();
        String createtime = gameRoleBean.getRoleCreateTime();
        String ext = gameRoleBean.getExt();
        String type = gameRoleBean.getType();
        String sword = gameRoleBean.getSword();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type", type);
        hashMap.put("roleId", roleid);
        hashMap.put("roleName", rolename);
        hashMap.put("roleLevel", level);
        hashMap.put("serverId", serverid);
        hashMap.put("serverName", servername);
        hashMap.put("hasGold", hasgold);
        hashMap.put("vipLevel", vip);
        hashMap.put("createTime", createtime);
        hashMap.put("sword", sword);
        hashMap.put("ext", ext);
        SHLog.i(hashMap.toString());
        thirdSdk.SDKOpenShop(activity, hashMap);
    }

    /**
     * 发起支付
     */
    public void pay(PayInfo payInfo, PayCallback callback, Activity activity) {
        SHLog.i("thirdSdk pay start");
        // Stored first so that both the early uid failure below and every later payment callback
        // reach the game.
        this.payCallback = callback; // 保存回调接口实例
        if (payInfo.getUid() == null) {
            payCallback.onPayFailed(0, "uid为空");
            return;
        }
        // The map carries sdkCallback next to the order fields and stays in the field, where
        // handleResult and the pay callbacks later read pay_money and product_name.
        payParams = new HashMap<>();
        payParams.put("SdkCallback", sdkCallback);
        payParams.put("uid", payInfo.getUid());
        payParams.put("role_id", payInfo.getRole_id());
        payParams.put("role_name", payInfo.getRole_name());
        payParams.put("role_level", payInfo.getRole_level());
        payParams.put("server_id", payInfo.getServer_id());
        payParams.put("server_name", payInfo.getServer_name());
        payParams.put("game_no", payInfo.getGame_no());
        payParams.put("pay_money", payInfo.getPay_money());
        payParams.put("order_desc", payInfo.getOrder_desc());
        payParams.put("order_name", payInfo.getOrder_name());
        payParams.put("product_name", payInfo.getProduct_name());
        payParams.put("ext", payInfo.getExt());
        // This only asks for payment initialization; the payment itself is launched from
        // onPayInitCallback when the flag there is true.
        RequestManager.getSdkInstance().requestInitPay(payParams, activity);

        // AdvertiseManager is told about the payment with success already set, as soon as the
        // request is sent; the real outcome goes to it separately through paymentFinish.
        AdvertisePaymentInfo advertisePaymentInfo = new AdvertisePaymentInfo();
        advertisePaymentInfo.amount = Double.valueOf((String) payParams.get("pay_money")).intValue();
        advertisePaymentInfo.name = (String) payParams.get("product_name");
        advertisePaymentInfo.success = true;
        advertiseManager.callPayment(activity, advertisePaymentInfo);

    }

    /**
     * Chooses one ad type by the first non-empty id, in the order video, banner, insert. If all
     * three are empty, nothing loads and the stored callback is not called from here.
     */
    public void playAd(Activity activity, AdTypeInfo adTypeInfo, AdVideoCallback callback) {
        this.adVideoCallback = callback;
        if (!TextUtils.isEmpty(adTypeInfo.getVideo())) {
            adVideoManager = AdVideoManager.defaultManager(activity);
            adVideoManager.exposeLoadRewardVideoAdA(activity, adTypeInfo.getVideo(), callback);
        } else if (!TextUtils.isEmpty(adTypeInfo.getBanner())) {
            adVideoManager = AdVideoManager.defaultManager(activity);
            adVideoManager.exposeLoadBannerExpressAd(activity, adTypeInfo.getBanner(), callback);
        } else if (!TextUtils.isEmpty(adTypeInfo.getInsert())) {
            adVideoManager = AdVideoManager.defaultManager(activity);
            adVideoManager.exposeLoadInteractionExpressAd(activity, adTypeInfo.getInsert(), callback);
        }

    }

    public void sdkDispatchTouchEvent(MotionEvent ev) {
        // Touch events go to the LoginManager only on the aggregated path, and only once it
        // exists.
        if (!SDKSettings.isThirdLogin) {
            if (loginManager != null) {
                loginManager.dispatchTouchEvent(ev);
            }
        } else {
            SHLog.i("thirdSdk OnDestroy");
            thirdSdk.dispatchTouchEvent(ev);
        }
    }

    /**
     * sdk 生命周期 （create）
     */
    public void sdkOnCreate(Activity activity) {
        // The lifecycle methods that check thirdSdk for null can run before initSdk. sdkOnPause
        // and sdkOnResume use advertiseManager without a check, so they need initSdk to have run.
        Log.i("SHTest", "{\"lifecycle\":\"OnCreate\"}");
        if (thirdSdk != null) {
            SHLog.i("thirdSdk onCreate");
            thirdSdk.onCreate(activity);
        }
    }

    public void sdkOnDestroy(Activity activity) {
        Log.i("SHTest", "{\"lifecycle\":\"OnDestroy\"}");
        // Destroy, stop and touch events are split by login path, and the aggregated side allows
        // for a missing LoginManager.
        if (!SDKSettings.isThirdLogin) {
            if (loginManager != null) {
                loginManager.onDestroy();
            }
        } else {
            SHLog.i("thirdSdk OnDestroy");
            thirdSdk.onDestroy(activity);
        }
    }

    public void sdkOnNewIntent(Activity activity, Intent intent) {
        if (thirdSdk != null) {
            SHLog.i("thirdSdk OnNewIntent");
            thirdSdk.onNewIntent(activity, intent);
        }
    }

    public void sdkOnPause(Activity activity) {
        // advertiseManager is used before any check, so this needs initSdk to have run first.
        advertiseManager.onPause(activity);
        SHLog.i("sdkOnPause");
        Log.i("SHTest", "{\"lifecycle\":\"OnPause\"}");
        // Only the third-party SDK is paused; there is no aggregated pause hook here.
        if (SDKSettings.isThirdLogin) {
            SHLog.i("thirdSdk OnPause");
            thirdSdk.onPause(activity);
        }
    }

    public void sdkOnRestart(Activity activity) {
        Log.i("SHTest", "{\"lifecycle\":\"OnRestart\"}");
        if (thirdSdk != null) {
            SHLog.i("thirdSdk onRestart");
            thirdSdk.onRestart(activity);
        }
    }

    public void sdkOnResume(Activity activity) {
        SHLog.i("sdkOnResume");
        Log.i("SHTest", "{\"lifecycle\":\"OnResume\"}");
        // Advertising resumes first, then the third-party SDK in either login mode, whereas
        // sdkOnPause forwards to it only in third-party mode.
        advertiseManager.onResume(activity);
        SHLog.i("thirdSdk OnResume");
        if (thirdSdk != null) {
            thirdSdk.onResume(activity);
        }
    }

    public void sdkOnStart(Activity activity) {
        Log.i("SHTest", "{\"lifecycle\":\"OnStart\"}");
        if (thirdSdk != null) {
            SHLog.i("thirdSdk OnStart");
            thirdSdk.onStart(activity);
        }
    }

    public void sdkOnStop(Activity activity) {
        Log.i("SHTest", "{\"lifecycle\":\"OnStop\"}");
        if (!SDKSettings.isThirdLogin) {
            if (loginManager != null) {
                loginManager.onStop();
            }
        } else {
            SHLog.i("thirdSdk OnStop");
            thirdSdk.onStop(activity);
        }
    }

    public boolean setGameLoadingPath(Context context, String filePath) {
        // Copies the bundled loading image from assets to filePath and returns whether the copy
        // succeeded; setGameLogoPath does the same for the logo asset.
        return AssetCopier.copyAssetToFile(context, "shansu/SSQuickPackLoading.png", filePath);
    }

    public boolean setGameLogoPath(Context context, String filePath) {
        return AssetCopier.copyAssetToFile(context, "shansu/SSQuickPackLogo.png", filePath);
    }

    public void setSDKLogoutListener(Activity activity, LogoutCallback callback) {
        SHLog.i("thirdSdk logOut");
        Log.i("SHTest", "{\"action\":\"注册登出回调\"}");
        // Stores the listener. The aggregated path also removes floating windows and clears
        // loggedIn at once, while the third-party path gives sdkCallback to thirdSdk so that
        // logouts arrive in onLogOutCallback.
        this.logoutCallback = callback;
        if (!SDKSettings.isThirdLogin) {
            if (loginManager != null) {
                if (FloatingConfig.getCONTROLLER() != null) {
                    FloatingConfig.getCONTROLLER().removeAllWindow();
                }
            }
            SDKEntry.getSdkInstance().loggedIn = false;
        } else {
            thirdSdk.setSDKLogoutListener(activity, sdkCallback, null);
        }
    }

    public void showCustomerService(Activity activity) {
        // thirdSdk is used without a null check, so this needs initSdk to have run.
        thirdSdk.showCustomerService(activity);
    }

    /**
     * 显示用户中心
     */
    public void showUserCenter(Activity activity) {
        SHLog.i("thirdSdk showUserCenter");
        if (!isLogined()) {
            return;
        }
        // The user center is given sdkCallback, and onUserCenterCallback handles what it reports.
        UserCenterHelper.showUserCenter(activity, sdkCallback);
    }

    /**
     * 上传用户信息
     */
    public void uploadUserInfo(Activity activity, GameRoleBean gameRoleBean) {
        // The bean is logged before the login check, so the role is printed even when the upload
        // is refused.
        SHLog.i("uploadUserInfo" + gameRoleBean.toString());
        if (!isLogined()) {
            return;
        }
        level = gameRoleBean.getLevel();
        String roleid = gameRoleBean.getRoleid();
        String rolename = gameRoleBean.getRolename();
        String serverid = gameRoleBean.getServer_id();
        String servername = gameRoleBean.getServer_name();
        String hasgold = gameRoleBean.getHasGold();
        String vip = gameRoleBean.getVip();
        String createtime = gameRoleBean.getRoleCreateTime();
        String ext = gameRoleBean.getExt();
        String type = gameRoleBean.getType();
        String sword = gameRoleBean.getSword();
        // The bean is stored so that later exit, logout and level reports to AdvertiseManager
        // carry this role.
        this.gameRoleBean = gameRoleBean;
        // The outcome is handled in onUploadInfoCallback, where a failure passes the message on to
        // thirdSdk.SDKUploadInfo.
        RequestManager.getSdkInstance().uploadUserInfo(activity, type, roleid, rolename, level, serverid, servername, hasgold, vip, createtime, sword, ext);
    }

    /**
     * One listener is shared by the RequestManager and third-party flows. Every method in it reads
     * the fields above, so it depends on the activity, advertiseManager and thirdSdk that initSdk
     * set.
     */
    private SdkCallback sdkCallback = new SdkCallback() {
        @Override
        public void onExitGameCallback(boolean success, String msg) {
            Log.e("SHLog", msg);
            // A failed exit is only logged; the game's ExitCallback hears only about success, and
            // the exit is reported to advertising first.
            if (success) {
                advertiseManager.exitGame(activity, gameRoleBean);
                exitCallback.onExit(success);
            }
        }

        @Override
        public void onInitCallback(boolean flag, String msg) {
            SHLog.i("onInitCallback===success==" + flag + "===msg==" + msg);
            // The video ad manager is fetched on every init result, whether it succeeded or
            // failed.
            adVideoManager = AdVideoManager.defaultManager(activity);
            // A "thirdStartInit" message skips ad setup. Any other successful message records the
            // Android ID as SDKSettings.imei and initializes both ad managers.
            if (!msg.equals("thirdStartInit")) {
                if (flag) {
                    SDKSettings.imei = Utils.getAndroidId(activity);
                    adVideoManager.advertiseInit(activity);
                    Log.e("SHLog", "ready to advertiseInit");
                    advertiseManager.advertiseInit(activity);
                    advertiseManager.active(activity);
                    Log.e("SHLog", "finished advertiseInit");
                }
            }
            // Any success sets initialized, which lets the next login call log in instead of
            // asking for init again.
            if (flag) {
                initialized = true;
                // For "thirdStartInit", the third-party SDK receives the game's InitCallback
                // directly. If login was already tried before init finished (initRetryCount above
                // zero), that login is resumed here.
                if (msg.equals("thirdStartInit")) {
                    Log.e(logTag, "onInitCallback: msg true");
                    thirdSdk.SDKInit(activity, sdkCallback, initCallback);
                    if (initRetryCount > 0) {//初始化前已请求过登录，初始化后继续登录
                        thirdSdk.SDKLogin(activity, sdkCallback, null);
                    }
                } else {
                    Log.e(logTag, "onInitCallback: msg false");
                    RequestManager.getSdkInstance().requestCopyGetLoginInfo(activity);
                    // With a forced update pending, the game is updated from the stored md5 and
                    // url. If the update does not complete, the process exits, and in the meantime
                    // login stays blocked by isForceUpdate.
                    if (SDKSettings.isForceUpdate) {
                        UpdateFileInfo updateFileInfo = new UpdateFileInfo();
                        updateFileInfo.setMd5(SDKSettings.md5);
                        updateFileInfo.setUrl(SDKSettings.url);
                        gameUpdater = new GameUpdater(activity, updateFileInfo);
                        gameUpdater.updateGame(new BoolCallback() {
                            @Override
                            public void callback(boolean isComplete) {
                                if (!isComplete) System.exit(0);
                            }
                        });
                    }
                    // The game is told that init succeeded even while a forced update is running.
                    initCallback.onInitSuccess(0, activity.getString(ResourceUtil
                            .getStringId(activity, "quavedor_init_success")));
                    RequestManager.getSdkInstance().requestGetADInfo(activity);
                    HotFixManager.getInstance(activity).hotFixRequest();
                    Log.e("SHLog", SDKSettings.lb_title + " " + SDKSettings.lb_content);
                    // The notice dialog is shown when either the announcement title or the content
                    // in settings is non-empty.
                    if (!SDKSettings.lb_title.isEmpty() || !SDKSettings.lb_content.isEmpty()) {
                        Log.e("SHLog", "LbContentView");
                        new ForceNoticeDialog(activity).show();
                    }
                }
            } else {
                // On failure, initialized is cleared and code -100 is reported, so later login
                // calls can ask for init again, within their limit.
                initialized = false;
                initCallback.onInitFailed(-100, activity.getString(ResourceUtil
                        .getStringId(activity, "quavedor_init_fail")));
            }
        }

        @Override
        public void onLogOutCallback(boolean success, String msg) {
            SHLog.i("onLogOutCallback==success:" + success + "===msg==" + msg);
            // On success the role type is set to "5" and sent to AdvertiseManager before the
            // game's listener is told.
            if (success) {
                gameRoleBean.setType("5");
                advertiseManager.setUpdateLevel(activity, gameRoleBean);
                logoutCallback.onLogoutSuccess();
            } else {
                logoutCallback.onLogoutFailed();
            }
        }

        // 登录回调
        @Override
        public void onLoginCallback(boolean success, String msg) {
            // 成功时的消息带有登录令牌，不写入日志
            SHLog.i("onLoginCallback==success:" + success + (success ? "" : "===msg==" + msg));
            if (success) {
                // In aggregated login, msg is a JSON object with required uid and token and
                // optional lb_title and lb_content. A missing uid or token throws JSONException,
                // which is only printed, so the game then gets no login callback at all.
                if (!SDKSettings.isThirdLogin) {//thirdLogin为false使用聚合登录
                    LoginResult loginResult = new LoginResult();
                    JSONObject json;
                    try {
                        json = new JSONObject(msg);
                        String uid = json.getString("uid");
                        String token = json.getString("token");
                        String title = json.optString("lb_title");
                        String lb_content = json.optString("lb_content");
                        loginResult.setUid(uid);
                        loginResult.setToken(token);
                        if (loginCallback != null) {
                            Log.i("SHTest", "{\"action\":\"登录成功\"}");

                            loginCallback.onLoginSuccess(0, loginResult);
                        }
                        // The float view is requested after a successful login even when no
                        // LoginCallback is registered.
                        RequestManager.getSdkInstance().requestShowFloatView(activity);
                        Log.e("SHLog", "LbContentView");
                        // optString returns an empty string for missing keys, so the notice
                        // appears only when both title and content are present and non-empty.
                        if (title != null && !title.equals("") && lb_content != null && !lb_content.equals("")) {
                            new ForceNoticeDialog(activity, title, lb_content).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Third-party login passes the raw message to RequestManager.thirdLogin along
                    // with the game's callback; if no callback is registered, nothing is passed
                    // on.
                    if (loginCallback != null) {
                        RequestManager.getSdkInstance().thirdLogin(msg, loginCallback);
                    }
                }
            } else {
                loginCallback.onLoginFailed(0, msg);

            }
        }

        @Override
        public void onPayExtParamCallback(boolean success, Object paramMap, String url) {
            SHLog.i("onUploadInfoCallback==success:" + success + "===obj==" + paramMap + "===url==" + url);
            Message msg = new Message();
            msg.what = 1;
            // paramMap has to be a HashMap, or this cast throws ClassCastException. The url is
            // added to the map, which is then posted as what=1 to a new PayResultHandler.
            HashMap<String, Object> map = (HashMap<String, Object>) paramMap;
            map.put("url", url);
            msg.obj = map;
            new PayResultHandler().sendMessage(msg);

        }

        @Override
        public void onPayFinishCallback(boolean success, String msg) {
            SHLog.i("onPayFinishCallback==success:" + success + "===msg==" + msg);
            AdvertisePaymentInfo advertisePaymentInfo = new AdvertisePaymentInfo();
            // Uses the same whole-unit truncation as handleResult, e.g. "30.00" gives 30; it
            // relies on pay having filled payParams.
            advertisePaymentInfo.amount = Double.valueOf((String) payParams.get("pay_money")).intValue();
            advertisePaymentInfo.contentId = "1";
            String discount = (String) payParams.get("discount");
            if (discount != null) {
                advertisePaymentInfo.discount = Float.parseFloat(discount);
            }

            // Success is reported with code 0 and failure with -1, and AdvertiseManager gets
            // paymentFinish in both cases.
            if (success) {
                advertisePaymentInfo.success = true;
                payCallback.onPaySuccess(0, msg);
            } else {
                advertisePaymentInfo.success = false;
                payCallback.onPayFailed(-1, msg);
            }
            advertiseManager.paymentFinish(activity, advertisePaymentInfo);
        }

        @Override
        public void onPayInitCallback(boolean flag, String msg) {
            SHLog.i("onPayInitCallback==success:" + flag + "===msg==" + msg);
            if (flag) {//初始化支付系统成功后，开始支付
                // runOnUiThread posts the launch to the Activity's UI thread, or runs it at once
                // if the call is already on that thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isThirdPayment chooses between RequestManager's payment and
                        // thirdSdk.SDKPay. The third-party call also gets the login and payment
                        // mode flags as tl and tp, added to the same map.
                        if (!SDKSettings.isThirdPayment) {
                            RequestManager.getSdkInstance().sdkPay(activity, payParams);
                        } else {//SDK 第三方支付
                            payParams.put("tl", SDKSettings.isThirdLogin);
                            payParams.put("tp", SDKSettings.isThirdPayment);
                            thirdSdk.SDKPay(activity, payParams, sdkCallback);
                        }
                    }
                });
            } else {
                payCallback.onPayFailed(-1, msg);
            }
        }

        // 回调用户信息的上传状态

        @Override
        public void onUploadInfoCallback(boolean success, String msg) {
            SHLog.i("onUploadInfoCallback==success:" + success + "===msg==" + msg);
            // On failure, msg is passed to thirdSdk.SDKUploadInfo together with sdkCallback, so
            // its result comes back to this method.
            if (!success) {
                thirdSdk.SDKUploadInfo(activity, sdkCallback, msg);
            } else {
                if (msg == "requestUploadUserInfo") {
                    advertiseManager.setUpdateLevel(activity, gameRoleBean);
                }
            }
        }

        @Override
        public void onUserCenterCallback(boolean success, String msg) {
            SHLog.i("onUserCenterCallback==success:" + success + "===msg==" + msg);
            // Only successful results are acted on; failures are just logged.
            if (success) {
                if (msg == "openThirdUserCenter") {
                    thirdSdk.SDKUserCenter(activity, sdkCallback, null);
                }
            }
        }

    };

    /**
     * 显示隐私协议窗口
     */
    private void showPrivacyDialog() {
        // Returns when either consent dialog is already visible, so repeated calls do not stack
        // these dialogs.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            return;
        }
        if (refuseDialog != null && refuseDialog.isShowing()) {
            return;
        }
        privacyDialog = new AnnounceDialog(activity);
        // Requested before show, since Android accepts window features only before the dialog's
        // content is set.
        privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        privacyDialog.show();

        privacyDialog.agreementUrl = userAgreementUrl;
        privacyDialog.privacyUrl = privacyUrl;

        // Accepting saves the consent, so needsAgreement skips the dialog on later launches. It
        // then does the same settings setup and init request that initSdk does when no consent is
        // needed.
        privacyDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                saveAgreed(true);
                SDKSettings.initSetting(activity);
                startInit();
            }
        });
        // Refusing opens the confirm-again dialog, which is shown before this one is dismissed.
        privacyDialog.setRefuseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRefuseDialog();
                privacyDialog.dismiss();
            }
        });
    }

    /**
     * 展示拒绝协议弹窗
     */
    private void showRefuseDialog() {
        refuseDialog = new ConfirmAgainDialog(activity);
        refuseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        refuseDialog.show();

        refuseDialog.agreementUrl = userAgreementUrl;
        refuseDialog.privacyUrl = privacyUrl;

        // Confirming goes back to the consent dialog. This dialog is dismissed first so that the
        // isShowing guard in showPrivacyDialog does not stop it from opening.
        refuseDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refuseDialog.dismiss();
                showPrivacyDialog();

            }
        });
        // Refusing a second time ends the process through System.exit, so init never starts.
        refuseDialog.setRefuseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
            }

        });
    }

    public void logAction(Activity activity, String action) {
        RequestManager.getSdkInstance().requestActionLog(activity, action, null);
    }

    private boolean needsAgreement() {
        // Consent is asked only when no agreed flag is stored in the private "rhsdk" preferences
        // and both URLs are set; e.g. an empty PRIVACY_URL skips the dialog even on the first run.
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("rhsdk", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("agreed", false) == false && !privacyUrl.equals("") && !userAgreementUrl.equals("");
    }

    private void startInit() {
        // Refreshes the third-party extra info before asking for init, in the same order that
        // login uses.
        RequestManager.getSdkInstance().setSdkExtra(thirdSdk.getSDKextraInfo(activity));
        RequestManager.getSdkInstance().requestInit(activity);
    }

    private void saveAgreed(boolean flag) {
        SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("rhsdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("agreed", flag);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a later needsAgreement call already sees the flag.
        editor.apply();
    }


}
