/*
 * Shows the last saved account name and, 1.5 seconds later, logs in with the saved username and
 * decrypted password, unless the user taps switch-user first. Back presses are consumed while
 * blockBack is true, which holds from setup until switch-user is tapped. Tapping switch-user
 * cancels the timer and opens a register dialog when no username is saved, or LoginDialog
 * otherwise. The response arrives through QuickLoginPresenter at receiveUserLogin, which runs the
 * same under-age check, credential saving and game callback as LoginDialog.
 */
package com.quavedor.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavedor.AccountRegisterDialog;
import com.quavedor.DialogManager;
import com.quavedor.LoginLimitListener;
import com.quavedor.PhoneRegisterDialog;
import com.quavedor.UnderAgeManager;
import com.quavedor.NXBAdvertise.AdvertiseManager;
import com.quavedor.base.BaseDialogView;
import com.quavedor.sdk.SDKEntry;
import com.quavedor.util.DbHelper;
import com.quavedor.util.PwdCipher;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.SHLog;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.Utils;
import com.quavedor.util.widget.ViewHolder;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe: 快速登录
 */
public class QuickLoginDialog extends BaseDialogView<QuickLoginView, QuickLoginPresenter> implements QuickLoginView {
    /*切换用户*/
    private TextView tvSwitch;
    /*账号登录中*/
    private TextView tvTip;
    /**
     * The saved username and decrypted password, read once in convertDialog and used for both the
     * timed login and the save after a success.
     */
    private String name;
    private String pass;
    //定时器
    private Timer timer;
    /**
     * When true, the key listener consumes the back key. convertDialog sets it, and only the
     * switch-user click clears it.
     */
    private boolean blockBack = false;
    private UnderAgeManager underAgeManager;
    private AdvertiseManager advertiseManager = null;


    public QuickLoginDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "quavedor_quick_login_auto921_dialog");
    }

    @Override
    protected QuickLoginPresenter createPresenter() {
        return new QuickLoginPresenter();
    }

    @Override
    protected void convertDialog(ViewHolder holder) {
        Window window = getDialogView().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Display display = ((Activity) getViewContext()).getWindowManager().getDefaultDisplay();
        // The window is centred horizontally and moved up by 38% of the display height. For
        // example, a 1080-pixel-tall display gives lp.y = -(int) 410.4 = -410.
        lp.y = -(int) (display.getHeight() * 0.38);
        window.setAttributes(lp);
        tvSwitch = holder.getView(ResourceUtil.getId(getViewContext(), "tv_swtich_user"));
        tvTip = holder.getView(ResourceUtil.getId(getViewContext(), "tv_account_logining_tip"));

        SharedPreferences sharedata = getViewContext().getSharedPreferences("quavedor", 0);
        name = sharedata.getString("username", "");
        pass = PwdCipher.decrypt(sharedata.getString("password", ""));
        blockBack = true;
        tvTip.setText(name);
        // getRepeatCount() == 0 limits this to the first events of a press. Both its down and up
        // events return blockBack, so back is swallowed while the flag is set.
        getDialogView().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return blockBack;
                }
                return false;
            }
        });
        // A Timer runs its task on its own background thread, not on the UI thread.
        timer = new Timer();
        //启动定时器，1.5秒后执行
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Looper.prepare gives the timer thread a looper, and Looper.loop then keeps that
                // thread processing messages posted to it. The task is scheduled once, so prepare
                // is called only once on this thread.
                Looper.prepare();
                //执行登录
                presenter.userLogin(getViewContext(), name, pass);
                //隐藏切换用户和直接进游戏
                hideDiglogView();
                Looper.loop();
            }
        }, 1500L);
        if (tvSwitch != null) {
            tvSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling before 1.5 seconds stops the automatic login. If the task has
                    // already started, Timer.cancel does not stop it.
                    timer.cancel();
                    blockBack = false;
                    openLoginOrRegister();
                    dismissDiglogView();
                }
            });
        }
    }

    private void openLoginOrRegister() {
        // An empty saved username leads to registration, with isPhoneRegister choosing phone or
        // account registration. Otherwise the full LoginDialog opens.
        String usName = Utils.getSharedPreferences(getViewContext(), "quavedor", "username");
        if (usName.equals("")) {
            if (SDKSettings.isPhoneRegister) {
                DialogManager.getInstance().startDialogView(getViewContext(), PhoneRegisterDialog.class);
            } else {
                DialogManager.getInstance().startDialogView(getViewContext(), AccountRegisterDialog.class);
            }
        } else {
            DialogManager.getInstance().startDialogView(getViewContext(), LoginDialog.class);
        }
    }

    @Override
    public void receiveUserLogin(int code, String response) {
        SHLog.i("receiveUserLogin==" + "code==" + code);
        if (code == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String uid = jsonObject.getString("uid");
                String tstamp = "" + System.currentTimeMillis();
                String tokenid = jsonObject.getString("tokenid");
                String uname = jsonObject.getString("uname");
                boolean isRegister = jsonObject.optBoolean("is_register", false);
                SDKSettings.uid = uid;
                SDKSettings.token = tokenid;
                SDKSettings.uname = uname;
                String lb_title = jsonObject.optString("lb_title");
                String lb_content = jsonObject.optString("lb_content");
                underAgeManager = UnderAgeManager.getInstance((Activity) getViewContext());
                // As in LoginDialog, saving, dismissing and the success callback happen only
                // inside this listener.
                underAgeManager.requestShowUnderAgeView(SDKSettings.uid, uname, pass, new LoginLimitListener() {
                    @Override
                    public void isLoginLimit(boolean isUnderTime) {
                        //防沉迷 可以打开游戏
                        SDKEntry.getSdkInstance().loggedIn = true;
                        //登陆成功后，保存登录账号和密码
                        SharedPreferences sp = getViewContext().getSharedPreferences("quavedor", 0);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("username", uname);
                        editor.putString("password", PwdCipher.encrypt(pass));
                        editor.putString("isPush", "true");
                        editor.commit();
                        //注册或者快速登陆后，都要更新数据
                        saveAccount(uname, pass, tstamp, "1");
                        dismissDiglogView();
                        advertiseManager = AdvertiseManager.defaultManager(getViewContext());
                        advertiseManager.login((Activity) getViewContext());
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("uid", uid);
                            jsonObject.put("token", tokenid);
                            jsonObject.put("lb_title", lb_title);
                            jsonObject.put("lb_content", lb_content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true, jsonObject.toString());
                    }
                }, true);
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil2.show(getViewContext(), response);
                SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, response);
                SDKEntry.getSdkInstance().loggedIn = false;
            }
        } else {
            ToastUtil2.show(getViewContext(), response);
            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, response);
            SDKEntry.getSdkInstance().loggedIn = false;
        }
    }

    /**
     * Removes any existing row with the same name before inserting, leaving one row per account
     * with the newest time and the re-encrypted password.
     */
    private void saveAccount(String name, String pwd, String time, String realName) {
        DbHelper dbHelper = new DbHelper(getViewContext());
        String sqAccount = "delete from user where name = '" + escapeSql(name) + "'";//防止存储相同的账号
        String sql = "insert into user(name,pwd,time,realname) values('" + escapeSql(name) + "','" + escapeSql(PwdCipher.encrypt(pwd)) + "','" + escapeSql(time) + "','" + escapeSql(realName) + "')";
        dbHelper.executeSql(sqAccount);
        dbHelper.executeSql(sql);
    }

    //转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubling each single quote keeps the value inside its quoted SQL literal, so a'b is
        // written as a''b.
        return value == null ? null : value.replace("'", "''");
    }
}
