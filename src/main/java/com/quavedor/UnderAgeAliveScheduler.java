/*
 * Arms a single wake-up alarm that fires a broadcast to AlarmBroadcastReceiver, and posts
 * under-age timing requests. aliveTimer registers the listener on the receiver's shared instance
 * before arming the alarm. cancelAlarm disarms it with the stored PendingIntent, so only the
 * instance that called aliveTimer can cancel it. requestUnderAgeHealth sends its request
 * asynchronously and only logs the success response.
 */
package com.quavedor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.quavedor.timeBroadcast.AlarmBroadcastReceiver;
import com.quavedor.util.HttpCallback;
import com.quavedor.util.HttpClient;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.Utils;

import java.util.HashMap;

/**
 * Description:
 * 未成年在线时间上报
 */

public class UnderAgeAliveScheduler {

    /**
     * Set by aliveTimer and null until then, which is why cancelAlarm checks it.
     */
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private Activity activity;


    public UnderAgeAliveScheduler(Activity activity){
        this.activity = activity;
    }



    /**
     * 定时任务
     */
    public void aliveTimer(String duration, AlarmBroadcastReceiver.UnderAgeListener broadCastListener) {
        // The listener is registered first, so it is in place before any broadcast from this
        // alarm.
        AlarmBroadcastReceiver.gerInstance().setIAlarmBroadcastReceiver(broadCastListener);
        // The same intent and request code yield an equal PendingIntent. Setting an alarm for an
        // equal PendingIntent replaces the earlier alarm, so repeated calls keep one alarm.
        Intent intent = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeAlive");
        // The check is on the app's target SDK, not the device version. FLAG_IMMUTABLE exists from
        // API 23.
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {  //Android 6.0 及以上
            alarmIntent = PendingIntent.getBroadcast(activity, 222, intent, PendingIntent.FLAG_IMMUTABLE);//222为requestCode，用于标识该闹钟
        } else {
            alarmIntent = PendingIntent.getBroadcast(activity, 222, intent, 0);//222为requestCode，用于标识该闹钟
        }
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // setExact is used from API 19 so the alarm is not deferred into a batch. Older versions
        // fall back to set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // duration is seconds as a decimal string, counted from the current wall-clock time.
            // For example, "60" fires 60 000 ms from now. A non-numeric string makes
            // Integer.parseInt throw NumberFormatException.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Integer.parseInt(duration) * 1000, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Integer.parseInt(duration) * 1000, alarmIntent);
        }
    }


    /**
     * 取消定时任务
     */
    public void cancelAlarm() {
        if (alarmManager !=  null) {
            // Uses the PendingIntent from the last aliveTimer call.
            alarmManager.cancel(alarmIntent);//停止定时闹钟
        }
    }
    /**
     * 未成年在线时间上报
     */
    public void requestUnderAgeAlive(String duration, String userId) {
        // Sends the duration to the alive endpoint.
        requestUnderAgeHealth("user_health/alive", duration, userId);
    }

    /**
     * 未成年计时请求：在线时间上报，或结束计时（duration为null）
     */
    void requestUnderAgeHealth(final String api, String duration, String userId) {
        // All values come from SDKSettings globals except uid and duration.
        String packageCode = SDKSettings.package_code;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("package_code", packageCode);
        params.put("uid", userId);
        // A null duration leaves the key out entirely, as the end-of-timing call needs.
        if (duration != null) {
            params.put("duration", duration);
        }
        params.put("ifa", SDKSettings.imei);
        // Only sdk_ver is URL-encoded here.
        params.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        params.put("system", "android");
        HttpClient.doPostAsync(HttpClient.TYPE_API, api, params,
                new HttpCallback(null, activity.getString(ResourceUtil.getStringId(activity, "quavedor_underage_limit"))) {
                    @Override
                    public void onSuccess(int httpCode, String jsonTxt) {
                        // Logs the path, HTTP code and body; the response is not parsed.
                        Log.i("SHLog",api+" onSuccess code="+httpCode+"---message= "+jsonTxt);
                    }
                    // Errors do nothing, so a failed request is not passed back to the caller.
                    @Override
                    public void onError(int code, String msg) {

                    }
                });
    }
}
