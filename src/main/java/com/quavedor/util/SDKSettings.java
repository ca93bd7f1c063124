package com.quavedor.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * SDK配置：本地配置由initSetting填充，其余由服务端初始化与登录填充
 */
public class SDKSettings {
    public static final String SDK_VERSION = "3.0";

    //本地配置
    public static final String DEFAULT_API_URL = "https://api.sdk.example/";
    /**
     * Set by initSetting; an empty config value falls back to DEFAULT_API_URL.
     */
    public static String API_URL = DEFAULT_API_URL;
    public static String gameId = "";
    public static String channelId = "";
    public static String package_code = "";
    public static String model = "";
    public static String version = "";
    public static String versionCode = "";
    /**
     * Holds the Android ID; it is set again before the cancellation check.
     */
    public static String imei = "";
    public static String system = "android";
    public static boolean isDebug;

    //服务端初始化配置
    public static boolean isThirdLogin;
    public static boolean isThirdPayment;
    public static boolean isForceUpdate;
    public static String url = "";
    public static String md5 = "";
    public static String lb_title = "";
    public static String lb_content = "";
    /**
     * Must be a format Color.parseColor accepts, e.g. #RRGGBB.
     */
    public static String firstColor = "#FF8800";
    public static String secondColor = "#FFFFFF";
    public static boolean isPhoneRegister;
    public static boolean isShowEmail;
    public static boolean isShowUserPro;
    public static boolean isShowKF;
    public static boolean isShowLogo;
    public static String kf_qq = "";
    public static String kf_qqun = "";
    public static String kf_weixin = "";
    public static String kf_time = "";

    //登录用户
    public static String uid = "";
    public static String token = "";
    public static String uname = "";
    public static boolean bPhoneBind;
    public static boolean bMailBind;
    public static String phone = "";
    public static String mail = "";

    public static void initSetting(Activity activity) {
        // GAME_ID comes from 921sdk.cnf, the other keys from quavedor_param.cnf; a missing file or
        // key gives "".
        gameId = Utils.getParamCnfValuebyKey(activity, "921sdk.cnf", "GAME_ID");
        String apiUrl = Utils.getParamCnfValuebyKey(activity, "quavedor_param.cnf", "API_URL");
        // Utils gives "" rather than null, so isEmpty is enough.
        API_URL = apiUrl.isEmpty() ? DEFAULT_API_URL : apiUrl;
        package_code = Utils.getParamCnfValuebyKey(activity, "quavedor_param.cnf", "PACKAGE_CODE");
        channelId = Utils.GetApplicationMetaData(activity, "quavedor_channel_id");
        model = Build.MODEL;
        // version is the Android release; the app version goes into versionCode.
        version = Build.VERSION.RELEASE;
        imei = Utils.getAndroidId(activity);
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // versionCode stays "" if the package lookup fails.
            versionCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            SHLog.e("initSetting: " + e.getMessage());
        }
        SHLog.i("initSetting gameId=" + gameId + " package_code=" + package_code + " channelId=" + channelId);
    }
}
