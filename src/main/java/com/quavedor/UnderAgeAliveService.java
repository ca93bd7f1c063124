package com.quavedor;

import android.app.Activity;
import android.util.Log;

import com.quavedor.util.HttpCallback;
import com.quavedor.util.HttpClient2;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.Utils;

import java.util.HashMap;

/**
 * Description:
 * 未成年结束计时上报（防沉迷弹框出现时本次游戏计时结束）
 */
public class UnderAgeAliveService {

    public void finishUnderAgeAlive(Activity activity, String userId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("package_code", SDKSettings.package_code);
        params.put("uid", userId);
        params.put("ifa", SDKSettings.imei);
        params.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        params.put("system", "android");
        HttpClient2.doPostAsync(2, "user_health/finish", params,
                new HttpCallback(null, activity.getString(ResourceUtil.getStringId(activity, "quavedor_underage_limit"))) {
                    @Override
                    public void onSuccess(int httpCode, String jsonTxt) {
                        Log.i("SHLog", "SDK921_USER_HEALTH_FINISH onSuccess code=" + httpCode + "---message= " + jsonTxt);
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                });
    }
}
