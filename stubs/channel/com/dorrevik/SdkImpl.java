// Stand-in for the channel's implementation inside its plugin APK (com.dorrevik.SdkImpl: the channel's own login,
// pay, exit and member-centre screens and its server, a sign-in and billing service we can't have). Loaded by
// SdkLoader through RePlugin like the real one. Plain dialogs that answer from what the user enters: login signs in
// any non-empty account and password (uid from the account, a fresh token; there is no channel server here, so the
// token check URL is empty); pay shows the order and always answers unpaid (2001) or cancelled (2002); exit asks
// to confirm; the member centre shows the account and the last submitted role and can log out. Results go back
// through the listeners the Dorrevik API keeps in com.dorrevik.util.Listeners.
package com.dorrevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.base.IDorrevikSdk;
import com.dorrevik.util.ApkUtils;
import com.dorrevik.util.Listeners;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Locale;

public class SdkImpl implements IDorrevikSdk {
    private final SecureRandom random = new SecureRandom();
    private boolean iconAfterLogin;
    private int location = 1;
    private LoginInfo user;
    private String roleText;
    private Dialog dialog;
    private TextView icon;

    @Override
    public void init(Activity activity, String merchantId, String appId, String appKey, String serverSeqNum) {
        Listeners.initListener.onInitSuccess();
    }

    @Override
    public void showDorrevikIconAfterLogined(boolean show) {
        iconAfterLogin = show;
    }

    /** 1..3 left top/centre/bottom, 4..6 right top/centre/bottom */
    @Override
    public void setInitLocation(int location) {
        this.location = location;
    }

    @Override
    public void openLoginDialog(final Activity activity) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText account = new EditText(activity);
        account.setHint("账号");
        account.setId(android.R.id.text1);
        final EditText password = new EditText(activity);
        password.setHint("密码");
        password.setId(android.R.id.text2);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(account);
        form.addView(password);
        show(new AlertDialog.Builder(activity).setTitle("登录").setView(form).setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String name = account.getText().toString().trim();
                        if (TextUtils.isEmpty(name) || password.getText().length() == 0) {
                            Listeners.loginListener.callback(2001, null);
                            return;
                        }
                        byte[] token = new byte[16];
                        random.nextBytes(token);
                        user = new LoginInfo(ApkUtils.md5Text(name).substring(0, 12), name, name,
                                new BigInteger(1, token).toString(16), "");
                        showIcon(activity);
                        Listeners.loginListener.callback(2000, user);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Listeners.loginListener.callback(2002, null);
                    }
                }));
    }

    @Override
    public void openPaymentDialog(Activity activity, float money, String payType, String productName, String desc,
                                  final String cpOrder, String ext, String serverId, String serverName, String roleId,
                                  String roleName, String cpSign) {
        String message = String.format(Locale.CHINA, "商品：%s\n说明：%s\n金额：%.2f元\n订单：%s\n角色：%s（%s）",
                productName, desc, money, cpOrder, roleName, serverName);
        show(new AlertDialog.Builder(activity).setTitle("支付").setMessage(message).setCancelable(false)
                .setPositiveButton("确认支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Listeners.payListener.callback(2001, "未支付：" + cpOrder);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Listeners.payListener.callback(2002, cpOrder);
                    }
                }));
    }

    @Override
    public void openExitDialog(Activity activity) {
        show(new AlertDialog.Builder(activity).setTitle("退出").setMessage("确定退出游戏？").setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Listeners.exitListener.callback(2000, "exit");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Listeners.exitListener.callback(2002, "cancel");
                    }
                }));
    }

    @Override
    public void submitGameRoleData(String serverId, String serverName, String roleId, String roleName,
                                   long createTime, long levelTime, String level, int state, ResultListener listener) {
        roleText = roleName + "（" + serverName + "，" + level + "级）";
        listener.onResult("true");
    }

    @Override
    public void openMemberCenterDialog(final Activity activity) {
        String message = user == null ? "未登录"
                : "账号：" + user.getUserName() + "\nUID：" + user.getUmid() + "\n角色：" + (roleText == null ? "无" : roleText);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("会员中心").setMessage(message)
                .setPositiveButton("关闭", null);
        if (user != null) {
            builder.setNegativeButton("注销", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    user = null;
                    roleText = null;
                    hideIcon();
                    Listeners.logoutListener.onLogoutSuccess();
                }
            });
        }
        show(builder);
    }

    @Override
    public void resume(Activity activity) {
        showIcon(activity);
    }

    @Override
    public void pause() {
        hideIcon();
    }

    @Override
    public void destroy() {
        hideIcon();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // the dialogs and the icon follow the new configuration by themselves
    }

    private void show(AlertDialog.Builder builder) {
        dialog = builder.create();
        dialog.show();
    }

    /** the floating icon (after login, when asked for): opens the member centre */
    private void showIcon(final Activity activity) {
        if (!iconAfterLogin || user == null || icon != null) {
            return;
        }
        icon = new TextView(activity);
        icon.setText("当乐");
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMemberCenterDialog(activity);
            }
        });
        int vertical = location % 3 == 1 ? Gravity.TOP : location % 3 == 2 ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
        int gravity = (location <= 3 ? Gravity.LEFT : Gravity.RIGHT) | vertical;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(icon, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    private void hideIcon() {
        if (icon != null) {
            ((ViewGroup) icon.getParent()).removeView(icon);
            icon = null;
        }
    }
}
