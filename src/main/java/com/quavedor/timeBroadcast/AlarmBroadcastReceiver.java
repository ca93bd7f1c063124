/*
 * Receiver that turns three broadcast actions into calls on one listener held in a static field.
 * underAgeDialog and underAgeSleepTime show dialogs, while underAgeAlive calls sendAlive and then
 * schedules the same intent to arrive again ten minutes later, so the alive alarm repeats as long
 * as a listener is set. With no listener every action is only logged.
 */
package com.quavedor.timeBroadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * 闹钟广播静态接受器
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {
    public static AlarmBroadcastReceiver instance;
    /**
     * Static, so the listener set on the singleton is also seen by any other instance, such as one
     * the system creates to deliver a broadcast.
     */
    private static UnderAgeListener callback;

    /**
     * 单例模式获取闹钟广播接受器
     */
    public static AlarmBroadcastReceiver gerInstance() {
        if (instance == null) {
            synchronized (AlarmBroadcastReceiver.class) {
                if (instance == null) {
                    instance = new AlarmBroadcastReceiver();
                }
            }
        }
        return instance;
    }

    /**
     * @param context :上下文
     * @param intent  :意图
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("SHLog", "action = " + action);
        if ("underAgeDialog".equals(action)) {
            if (callback != null) {
                callback.showUnderAgeDialog();
            }
        } else if ("underAgeAlive".equals(action)) {
            if (callback != null) {
                callback.sendAlive();
                PendingIntent pendingIntent;
                // targetSdk 23 及以上使用 FLAG_IMMUTABLE
                if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){
                    // Request code 222 with the same intent identifies one PendingIntent, so each
                    // round replaces the pending alarm rather than adding another.
                    pendingIntent =  PendingIntent.getBroadcast(context, 222, intent, PendingIntent.FLAG_IMMUTABLE);
                }else {
                    pendingIntent =  PendingIntent.getBroadcast(context, 222, intent,0);
                }
                AlarmManager acAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // 进行下一次闹钟
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // 10*60*1000 is 600000 ms, ten minutes from now; setExact is used from API 19
                    // on and plain set below it.
                    acAlarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10*60*1000, pendingIntent);
                } else {
                    acAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10*60*1000, pendingIntent);
                }
            }
        } else if ("underAgeSleepTime".equals(action)) {
            if (callback != null) {
                callback.showSleepDialog();
            }
        }
    }

    public void setIAlarmBroadcastReceiver(UnderAgeListener callback) {
        // Writes the static field, so the last listener set applies to every instance.
        this.callback = callback;
    }

    /**
     * 回调接口
     */
    public interface UnderAgeListener {
        void showUnderAgeDialog();
        void showSleepDialog();
        void sendAlive();
    }

}
