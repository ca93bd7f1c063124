/*
 * Enforces play-time limits for minors. requestShowUnderAgeView posts to the
 * user_health/refresh_limit endpoint. From the JSON reply it either queues a handler message that
 * shows the real-name dialog, or cancels pending alarms and schedules AlarmManager broadcasts for
 * when allowed play time ends and when a login-limit window closes. AlarmBroadcastReceiver calls
 * back through alarmCallback, which queues more handler messages, and UnderAgeHandler maps each
 * message code to a showDialog variant. Confirming the dialog leads to phone binding or identity
 * certification according to realname_type, and a successful certification repeats the request
 * through a new manager.
 */
package com.quavedor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavedor.bindPhone.BindPhoneDialog;
import com.quavedor.bindPhone.OnBindSuccessListener;
import com.quavedor.certification.CertificationDialog;
import com.quavedor.certification.CertificationListener;
import com.quavedor.timeBroadcast.AlarmBroadcastReceiver;
import com.quavedor.util.HttpCallback;
import com.quavedor.util.HttpClient;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//未成年人权限控制
public class UnderAgeManager {
    /**
     * Shared instance from getInstance. The constructor stays public, and showCertificationView
     * builds separate instances.
     */
    private static UnderAgeManager instance;
    /**
     * Updated only when a reply contains bind_idcard, otherwise it keeps its previous value. True
     * selects handler codes 1 and 2; false selects codes 0 and 3.
     */
    private boolean isBindIdCard;
    /**
     * Compared as a string; a server value of "false" cancels both the alive alarm and the
     * scheduler.
     */
    private String aliveFlag = "true";
    /**
     * "0" or "1" leads to phone binding, and "1" also to certification afterwards. "2" goes
     * straight to certification. Any other value makes the confirm button do nothing.
     */
    private String realNameType = "";
    /**
     * Message from the latest refresh, shown by handler codes 0 to 3.
     */
    private String dialogMessage;
    private String account = "";
    private String password = "";
    private String userUid = "";
    /**
     * Shown only by handler code 4.
     */
    private String loginLimitMessage;
    private RealNameDialog realNameDialog;
    private Activity activity;
    private UnderAgeHandler dialogHandler;
    private UnderAgeAliveScheduler aliveManager;
    private UnderAgeAliveService aliveService;
    private LoginLimitListener listener;

    public UnderAgeManager(Activity activity) {
        this.activity = activity;
        // The handler, dialog and scheduler are built on the UI thread, which ties the handler to
        // the main looper so dialogs open there. When this constructor runs on another thread,
        // these fields stay null until the posted runnable runs.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogHandler = new UnderAgeHandler();
                realNameDialog = new RealNameDialog(activity);
                aliveManager = new UnderAgeAliveScheduler(activity);
            }
        });
    }

    /**
     * The activity from the first call is kept for the life of the process; later arguments are
     * ignored.
     */
    public static UnderAgeManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (UnderAgeManager.class) {
                if (instance == null) {
                    instance = new UnderAgeManager(activity);
                }
            }
        }
        return instance;
    }

    /**
     * 刷valid接口
     */
    public void requestShowUnderAgeView(final String uid, String account, String password, final LoginLimitListener listener,
                                        final boolean isUnderDialog) {
        // Stores the listener, credentials and uid, because the bind-phone and certification steps
        // started from the dialog reuse them.
        this.listener = listener;
        final String package_code = SDKSettings.package_code;
        final String channel_code = SDKSettings.channelId;
        this.account = account;
        this.password = password;
        userUid = uid;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("package_code", package_code);
        params.put("channel_code", channel_code);
        params.put("uid", uid);
        params.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        params.put("system", "android");
        HttpClient.doPostAsync(HttpClient.TYPE_API, "user_health/refresh_limit", params, new HttpCallback(null, activity.getString(ResourceUtil.getStringId(activity, "quavedor_underage_limit"))) {
            @Override
            public void onSuccess(int statusCode, String message) {
                Log.i("SHLog","onSuccess code="+statusCode+"---message= "+message);
                // Only status 0 is handled; a non-zero status, or onError, leaves the state and
                // alarms unchanged.
                if (0 == statusCode) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        boolean limit = jsonObject.optBoolean("limit");
                        aliveFlag = jsonObject.optString("alive", "");
                        int onlineTimeLimit = jsonObject.optInt("online_time_limit");
                        int todayAlive = jsonObject.optInt("today_alive");
                        String mes = jsonObject.optString("message", "");
                        // The check runs on the raw reply text. The nested object is then parsed
                        // from the JSON string form that optString returns.
                        if (message.contains("bind_idcard")) {
                            JSONObject bindIdCardJson = new JSONObject(jsonObject.optString("bind_idcard", ""));
                            isBindIdCard = bindIdCardJson.optBoolean("is_bind");
                        }
                        realNameType = jsonObject.optString("realname_type", "");
                        dialogMessage = mes;
                        // Limited: show the dialog now, with the real-name view when an ID card is
                        // already bound (code 1) and the plain view otherwise (code 0).
                        if (limit) {        //弹出实名框
                            if (isBindIdCard) {
                                dialogHandler.sendEmptyMessage(1);
                            } else {
                                dialogHandler.sendEmptyMessage(0);
                            }
                        } else {
                            // Not limited: tell the listener only when isUnderDialog is set, then
                            // clear the dialog and sleep alarms (and the alive alarm when
                            // aliveFlag is "false"). Finally, re-arm the play-time alarm if the
                            // server gave a limit above zero.
                            if (null != listener && isUnderDialog) {
                                listener.isLoginLimit(false);
                            }
                            //到了可玩时间，取消闹钟
                            cancelAlarms(activity);
                            if (onlineTimeLimit > 0) {
                                scheduleUnderAgeAlarm(onlineTimeLimit, todayAlive);
                            }
                        }
                        if (message.contains("login_limit")) {
                            JSONObject sleepJson = new JSONObject(jsonObject.optString("login_limit", ""));
                            // Server times are in seconds. A missing max defaults to now, which
                            // gives 0 and no alarm; for max = now + 3600, the sleep alarm is set
                            // 3600 seconds ahead.
                            long current = System.currentTimeMillis() / 1000;
                            long end_time = sleepJson.optLong("max", current);
                            loginLimitMessage = sleepJson.optString("message", "");
                            long time = end_time - current;
                            Log.i("SHLog",current - end_time + "还剩" + time + "秒当前时间 = " + current + "\\n限制时间=" + end_time);
                            if (time > 0) {
                                scheduleSleepAlarm(time);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int statusCode, String message) {
            }
        });

    }

    /**
     * 显示未成年限制弹框
     */
    public void showDialog(boolean isRealView, Activity activity, final boolean isUnderDialog, boolean isFinish
            , String mes) {
        //不再需要定时请求时取消闹钟
        if (aliveManager != null && aliveFlag.equals("false")) {
            aliveManager.cancelAlarm();
        }
        // isRealView switches to the real-name layout, isUnderDialog is carried into the confirm
        // path, and isFinish sends the end-of-alive request for SDKSettings.uid. The activity
        // parameter shadows the field.
        if (isRealView) {
            realNameDialog.setRealDialogView(activity);
        }
        realNameDialog.setMessage(mes);
        // Showing a dialog over a finishing activity can throw a window error, so the show is
        // skipped; the listener and the finish request still run.
        if (!activity.isFinishing()) {
            realNameDialog.show();
        }
        // Confirm starts binding or certification. Cancel closes the activity and terminates the
        // process.
        realNameDialog.setOnMyDialogClickListener(new RealNameDialog.DialogClickListener() {
            @Override
            public void onConfirmClick(Dialog dialog) {
                handleRealNameType(isUnderDialog);
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                activity.finish();
                System.exit(0);
            }
        });
        if (isFinish) {
            //结束计时请求
            aliveService = new UnderAgeAliveService();
            aliveService.finishUnderAgeAlive(activity, SDKSettings.uid);
        }
    }

    private void showCertificationView(final boolean isUnderDialog) {
        CertificationDialog certificationDialog = new CertificationDialog(activity);
        certificationDialog.setForceView();
        certificationDialog.setCertificationListener(new CertificationListener() {//实名认证监听
            @Override
            public void onSuccess() {
                activity.getSharedPreferences("quavedor", Context.MODE_PRIVATE);
                // A fresh manager repeats the limit request with the stored credentials. When this
                // runs on the UI thread, its constructor's runnable executes at once, so its
                // handler exists before the reply arrives.
                UnderAgeManager managers = new UnderAgeManager(activity);
                managers.requestShowUnderAgeView(SDKSettings.uid, account, password, listener, isUnderDialog);
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * 进入绑定手机框，绑定成功且实名类型为1时进行实名认证
     */
    private void startBindPhone(final boolean isUnderDialog) {
        new BindPhoneDialog(activity, new OnBindSuccessListener() {
            @Override
            public void onSuccess() {
                // Only type "1" continues to certification after binding; type "0" ends once the
                // phone is bound.
                if (realNameType.equals("1")) {
                    showCertificationView(isUnderDialog);
                }
            }
        }, account, password, userUid);
    }

    /**
     * @param onlineTimeLimit 可玩时长
     * @param aliveTime       当日在线时长
     */
    private void scheduleUnderAgeAlarm(int onlineTimeLimit, int aliveTime) {
        // Starts the periodic alive requests first, whether or not any play time remains.
        aliveManager.aliveTimer("600", alarmCallback);
        // Seconds of play left: a limit of 5400 with 3600 already played leaves 1800, so the alarm
        // fires 1800 s plus a 5 s margin from now. A negative result puts the trigger in the past,
        // which AlarmManager fires at once.
        int time = onlineTimeLimit - aliveTime;
        Log.i("SHLog", "实名框剩余" + time + "秒");
        // The receiver forwards alarms to alarmCallback, so this registration must happen before
        // the alarm can fire.
        AlarmBroadcastReceiver.gerInstance().setIAlarmBroadcastReceiver(alarmCallback);
        Intent intent1 = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeDialog");
        PendingIntent alarmSender;
        // Request code 111 and the action "underAgeDialog" must match those in cancelAlarms for
        // the cancel to find this alarm.
        if (activity.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.M) {
            alarmSender = PendingIntent.getBroadcast(activity, 111, intent1, PendingIntent.FLAG_IMMUTABLE);
        } else {
            alarmSender = PendingIntent.getBroadcast(activity, 111, intent1, 0);
        }
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // setExact is used from KitKat on, because set may be delayed and batched by the system
        // there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000 + 5000, alarmSender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000 + 5000, alarmSender);
        }
    }

    /**
     * AlarmBroadcastReceiver calls this when an alarm fires. sendAlive repeats the alive request,
     * showUnderAgeDialog queues code 2 or 3 by ID-card state, and showSleepDialog queues code 4.
     */
    AlarmBroadcastReceiver.UnderAgeListener alarmCallback = new AlarmBroadcastReceiver.UnderAgeListener() {

        @Override
        public void sendAlive() {
            aliveManager.requestUnderAgeAlive("600", SDKSettings.uid);
        }

        @Override
        public void showUnderAgeDialog() {
            Log.i("SHLog", "showUnderAgeDialog");
            if (isBindIdCard) {
                dialogHandler.sendEmptyMessage(2);
            } else {
                dialogHandler.sendEmptyMessage(3);
            }
        }

        @Override
        public void showSleepDialog() {
            dialogHandler.sendEmptyMessage(4);
        }
    };

    /**
     * Maps each code to showDialog arguments (real view, isUnderDialog, finish alive). 0 is
     * no/yes/yes, 1 is yes/yes/yes, 2 is yes/no/yes and 3 is no/no/yes, all with dialogMessage; 4
     * is yes/no/no with loginLimitMessage.
     */
    private class UnderAgeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != activity) {
                switch (msg.what) {
                    case 0:
                        showDialog(false, activity, true, true, dialogMessage);
                        break;
                    case 1:
                        showDialog(true, activity, true, true, dialogMessage);
                        break;
                    case 2:
                        showDialog(true, activity, false, true, dialogMessage);
                        break;
                    case 3:
                        showDialog(false, activity, false, true, dialogMessage);
                        break;
                    case 4:
                        showDialog(true, activity, false, false, loginLimitMessage);
                        break;
                }
            }
        }
    }

    /**
     * 根据实名类型进入绑定手机或实名认证
     */
    private void handleRealNameType(final boolean isUnderDialog) {
        if (realNameType.equals("0") || realNameType.equals("1")) {
            startBindPhone(isUnderDialog);
        } else if (realNameType.equals("2")) {
            showCertificationView(isUnderDialog);
        }
    }

    private void cancelAlarms(Activity context) {
        // Rebuilds the three PendingIntents with the actions and request codes used when
        // scheduling (111 play time, 222 alive, 333 sleep), because AlarmManager cancels by
        // matching the intent and the code.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent1 = new Intent(context, AlarmBroadcastReceiver.class)
                .setAction("underAgeDialog");
        PendingIntent sender_underDialog;
        if (context.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.M) {
            sender_underDialog = PendingIntent.getBroadcast(context, 111, intent1, PendingIntent.FLAG_IMMUTABLE);
        } else {
            sender_underDialog = PendingIntent.getBroadcast(context, 111, intent1, 0);
        }
        Intent intent2 = new Intent(context, AlarmBroadcastReceiver.class)
                .setAction("underAgeAlive");
        PendingIntent sender_underAlive;
        if (context.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.M) {
            sender_underAlive = PendingIntent.getBroadcast(context, 222, intent2, PendingIntent.FLAG_IMMUTABLE);
        } else {
            sender_underAlive = PendingIntent.getBroadcast(context, 222, intent2, 0);
        }
        Intent intent3 = new Intent(context, AlarmBroadcastReceiver.class)
                .setAction("underAgeSleepTime");
        PendingIntent sender_sleep;
        if (context.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.M) {
            sender_sleep = PendingIntent.getBroadcast(context, 333, intent3, PendingIntent.FLAG_IMMUTABLE);
        } else {
            sender_sleep = PendingIntent.getBroadcast(context, 333, intent3, 0);
        }
        if (sender_underDialog != null) {
            Log.i("SHLog", "cancel underAgeDialog alarm");
            am.cancel(sender_underDialog);
        }
        // The alive alarm keeps running unless the server reported alive as "false".
        if (null != sender_underAlive && aliveFlag.equals("false")) {
            Log.i("SHLog", "cancel underAgeAlive alarm");
            am.cancel(sender_underAlive);
        }
        if (sender_sleep != null) {
            Log.i("SHLog", "cancel underAgeSleepTime alarm");
            am.cancel(sender_sleep);
        }
    }

    private void scheduleSleepAlarm(long time) {
        // The sleep alarm fires exactly time seconds from now, with no extra margin, on request
        // code 333, which cancelAlarms also clears.
        AlarmBroadcastReceiver.gerInstance().setIAlarmBroadcastReceiver(alarmCallback);
        Intent intent1 = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeSleepTime");
        PendingIntent alarmSender;
        if (activity.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.M) {
            alarmSender = PendingIntent.getBroadcast(activity, 333, intent1, PendingIntent.FLAG_IMMUTABLE);
        } else {
            alarmSender = PendingIntent.getBroadcast(activity, 333, intent1, 0);
        }
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, alarmSender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, alarmSender);
        }
    }

}
