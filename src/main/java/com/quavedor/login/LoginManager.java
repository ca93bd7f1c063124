package com.quavedor.login;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import com.quavedor.DialogManager;
import com.quavedor.FloatingConfig;
import com.quavedor.util.SDKSettings;

/**
 * 聚合登录状态：登出，处理用户中心页面返回的界面跳转
 */
public class LoginManager {
    /** 用户中心页面(H5JsBridge)返回的结果码，附带要打开的界面名anyView */
    public static final int RESULT_SWITCH_VIEW = 102;
    private Activity activity;

    public LoginManager(Activity activity) {
        this.activity = activity;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_SWITCH_VIEW) {
            DialogManager.getInstance().startDialogViewWithViewName(activity, data.getStringExtra("anyView"));
        }
    }

    public void logOut() {
        SDKSettings.uid = "";
        SDKSettings.token = "";
        SDKSettings.uname = "";
    }

    public void dispatchTouchEvent(MotionEvent ev) {
        //登录界面均为对话框，自行处理触摸事件
    }

    public void onStop() {
    }

    public void onDestroy() {
        //游戏界面销毁时移除悬浮球
        if (FloatingConfig.getCONTROLLER() != null) {
            FloatingConfig.getCONTROLLER().removeAllWindow();
        }
        activity = null;
    }
}
