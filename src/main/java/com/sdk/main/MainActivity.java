/*
 * Demo screen that drives the SDKEntry singleton: onCreate sets up a full-screen window, binds six
 * buttons and initializes the SDK with init and logout listeners. Each button in onClick starts
 * one SDK feature (login, logout, user center, payment, role upload or a rewarded video) with
 * fixed test values, and results appear as toasts or log lines. The uid saved from a successful
 * login is the only state carried between features and is sent with payments. Lifecycle calls,
 * activity results and the back key are forwarded to the SDK, which decides whether the process
 * exits.
 */
package com.sdk.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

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
import com.quavedor.videoadvertise.AdVideoCallback;

import java.util.HashMap;

public class MainActivity extends Activity implements View.OnClickListener {

    /*
     * SDK主类
     */
    private SDKEntry sdk;
    private Button login_btn, upload_btn, pay_btn, userCenter, videoReward, logOut;
    private String uname = "", uid;
    private GameSplashDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("TAG", "onCreate: " + getApplicationContext().getApplicationInfo().packageName);
        /*
         * 防止屏幕休眠
         */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /*
         * 隐藏标题栏
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            // 设置标题栏不显示
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 支持全屏刘海屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Lets the window extend into display cutouts on the short edges, a field available
            // from Android P onward, hence the version check.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            // 设置沉浸式
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        }else{
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            /*
             * 全屏模式
             */
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Pans the window instead of resizing it when the soft keyboard appears.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // Still before setContentView, which Android requires for requestWindowFeature.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        /*
         * 关闭剪切
         */

        getWindow().getDecorView().setClipToOutline(false);

        /**
         * 需要显示的布局
         */
        setContentView(
                R.layout.activity_main);

        // The view ids do not match the button roles; the onClick switch matches on these same
        // ids, so both must change together.
        login_btn = findViewById(R.id.down_btn);//登录
        upload_btn = findViewById(R.id.reg_btn);//角色上报
        pay_btn = findViewById(R.id.et_id_input);//支付
        logOut = findViewById(R.id.down_btn1);//注销
        userCenter = findViewById(R.id.reg_code_edit);//个人中心
        videoReward = findViewById(R.id.right_side);//视频奖励
        // All six buttons share this activity's onClick.
        login_btn.setOnClickListener(this);
        upload_btn.setOnClickListener(this);
        pay_btn.setOnClickListener(this);
        logOut.setOnClickListener(this);
        userCenter.setOnClickListener(this);
        videoReward.setOnClickListener(this);

        // Assigned before onCreate returns, so neither clicks nor the lifecycle hooks below ever
        // see a null sdk.
        sdk = SDKEntry.getSdkInstance();//创建SDK主控类
        // Only success produces output, printing the code to stdout; the failure and error
        // callbacks do nothing.
        sdk.initSdk(this, new InitCallback() {
            @Override
            public void onInitSuccess(int code, String msg) {
                System.out.println("code:" + code);
            }

            @Override
            public void onInitFailed(int code, String msg) {

            }

            @Override
            public void onInitError(String _strError) {

            }
        }, true);//SDK初始化，并传入回调接口


        //监听SDK注销的结果
        sdk.setSDKLogoutListener(this, new LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                // A finished logout is only logged; uid keeps its previous value, so a later
                // payment still sends it.
                Log.e("SHL", "LogoutCallback");
            }

            @Override
            public void onLogoutFailed() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.down_btn:


                // The login result arrives later through this callback; nothing waits on it.
                sdk.login(this, new LoginCallback() {
                    @Override
                    public void onLoginSuccess(int code, LoginResult loginResult) {
                        // uid is stored only for code 0; a success call with any other code
                        // changes nothing and shows no toast.
                        if (code == 0) {
                            uid = loginResult.getUid();
                            Toast.makeText(MainActivity.this, "LoginSuccessed:uid=" + uid, Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onLoginFailed(int code, String msg) {
                        Toast.makeText(MainActivity.this, "LoginFailed:msg=" + msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onLoginError(String msg) {
                        Toast.makeText(MainActivity.this, "LoginError:msg=" + msg, Toast.LENGTH_LONG).show();

                    }
                });

                break;

            case R.id.down_btn1:
                // The outcome comes back through the logout listener registered in onCreate.
                sdk.logOut();
                break;
            case R.id.reg_code_edit:

                GameRoleBean bean2 = new GameRoleBean();
                bean2.setType("2");
                bean2.setRoleid("11");
                bean2.setRolename("测试");
                bean2.setLevel("1");
                bean2.setServer_id("1");
                bean2.setServer_name("1");
                bean2.setHasGold("10");
                bean2.setVip("1");
                bean2.setRoleCreateTime(System.currentTimeMillis() + "");
                bean2.setSword("1000");
                bean2.setExt("ext");
                // Opens the SDK user center for this activity.
                sdk.showUserCenter(this);

                break;


            case R.id.et_id_input:
                HashMap<String, Object> map = new HashMap<String, Object>();
                String productId = "gtest_pay_01";
                map.put("uid", uid);// 用户id
                map.put("uname", uname);// 用户名
                map.put("role_id", "11");// 角色ID
                map.put("role_name", "测试");// 角色名称
                map.put("role_level", "1");// 角色等级
                map.put("server_id", "1");// 服务器ID
                map.put("server_name", "1");// 服务器名
                map.put("game_no", System.currentTimeMillis() + "");//游戏单号
                map.put("pay_money", "1");// 充值金额
                map.put("order_desc", "111");// 商品描述
                map.put("order_name", "111");// 商品名称
                map.put("product_name", "1元特价包");// 商品名称
                map.put("productId", productId);//道具productID
                map.put("ext", "111");// 回调参数

                // This PayInfo is what the SDK call receives; its uid stays null until a login
                // with code 0 has succeeded.
                PayInfo info = new PayInfo();
                info.setUid(uid);
                info.setRole_id("11");
                info.setRole_name("测试");
                info.setRole_level("1");
                info.setServer_id("1");
                info.setServer_name("1");
                // The current time in milliseconds serves as the game order number, so separate
                // taps normally send different numbers.
                info.setGame_no(System.currentTimeMillis() + "");
                info.setPay_money("100");
                info.setOrder_desc("111");
                info.setOrder_name("111");
                info.setProduct_name("1元特价包");
                info.setProduct_id(productId);
                info.setExt("111");

                // Only a successful payment shows a toast; failure and error are ignored.
                sdk.pay(info, new PayCallback() {
                    @Override//支付成功
                    public void onPaySuccess(int code, String msg) {
                        Toast.makeText(MainActivity.this, "code=" + code + ",msg=" + msg, Toast.LENGTH_LONG).show();
                    }

                    @Override//支付失败
                    public void onPayFailed(int code, String msg) {

                    }

                    @Override
                    public void onPayError(String msg) {

                    }
                }, this);

                break;

            case R.id.reg_btn:
                // Role upload sends type "3" with fixed test role data and a creation time taken
                // at the moment of the tap.
                GameRoleBean bean = new GameRoleBean();
                bean.setType("3");
                bean.setRoleid("11");
                bean.setRolename("测试");
                bean.setLevel("1");
                bean.setServer_id("1");
                bean.setServer_name("1");
                bean.setHasGold("10");
                bean.setVip("1");
                bean.setRoleCreateTime(System.currentTimeMillis() + "");
                bean.setSword("1000");
                bean.setExt("ext");
                sdk.uploadUserInfo(this, bean);


                break;


            case R.id.right_side:


                AdTypeInfo info1 = new AdTypeInfo();
                info1.setVideo("default");//默认 替换为default
                // Ad outcomes only log success or failure under SHLog.
                sdk.playAd(this, info1, new AdVideoCallback() {
                    @Override
                    public void onPlaySuccess(int code, String s) {
                        Log.d("SHLog", "video success");
                    }

                    @Override
                    public void onPlayFail(int code, String s) {
                        Log.d("SHLog", "video failed");
                    }
                });

                break;
        }
    }


    @Override
    protected void onStart() {
        // Start, stop and destroy call the SDK before super, while pause, restart and resume call
        // it after super.
        sdk.sdkOnStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        sdk.sdkOnStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        sdk.sdkOnDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.sdkOnPause(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        sdk.sdkOnRestart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        sdk.sdkOnResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the SDK after default handling, whatever its request code.
        sdk.handleResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back does not finish the activity by itself; the
        // process ends only through System.exit when the SDK reports needExit.
        sdk.exitGame(this, new ExitCallback() {
            @Override
            public void onExit(boolean needExit) {
                if (needExit) {
                    System.exit(0);
                }
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Configuration changes and permission results below go only to the framework and are not
        // passed to the SDK.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
    }
}
