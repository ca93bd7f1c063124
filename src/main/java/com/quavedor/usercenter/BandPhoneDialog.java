/*
 * Shows a user-center dialog where the player enters account, password and phone number, asks the
 * server for an SMS code, then submits that code to bind the phone. Clicks go through onClick to
 * BandPhonePresenter, and request results come back through receiveUserBandPhoneGetCode and
 * receiveUserBandPhone. A successful code request starts a 60-second countdown on the get-code
 * button and sets waitingSms, which lets the SMS observer registered in convertDialog fill the
 * code field once. The other user-center buttons close this dialog and open sibling dialogs
 * through DialogManager, and several of them stop the countdown first.
 */
package com.quavedor.usercenter;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavedor.DialogManager;
import com.quavedor.base.BaseDialogView;
import com.quavedor.login.LoginDialog;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.SmsObserver;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.Utils;
import com.quavedor.util.widget.ButtonDrawables;
import com.quavedor.util.widget.DensityUtil;
import com.quavedor.util.widget.ViewHolder;

/**
 * 绑定手机
 */
public class BandPhoneDialog extends BaseDialogView<BandPhoneView, BandPhonePresenter> implements
        BandPhoneView, View.OnClickListener {
    /**
     * 用户名输入
     */
    private EditText accountEdit;
    /**
     * 账号密码
     */
    private EditText pwdEdit;
    /**
     * 手机号
     */
    private EditText phoneEdit;
    /**
     * 验证码
     */
    private EditText codeEdit;
    /**
     * 修改密码，找回密码，绑定邮箱，绑定手机，注销，确认
     */
    private Button modifyPwdButton, findPwdButton, bandEmailButton, bandPhoneButton, cancellationButton, commitButton;
    /**
     * 获取验证码
     */
    private TextView getCodeButton;
    /**
     * 安全中心点击登录按钮，跳转登录
     */
    private TextView backView;
    /**
     * 监听短信，自动填入验证码
     */
    private SmsObserver smsObserver;
    /**
     * Set to true when the bind request returns code 0 or code 2.
     */
    private boolean bindSuccess = false;
    /**
     * 已获取验证码，等待短信
     */
    private boolean waitingSms;
    /**
     * Countdown length in milliseconds: 1000 * 60 = 60000, which matches the "60s" label set when
     * a code is sent.
     */
    private long millisInFuture = 1000 * 60;
    /**
     * Tick period of one second, so the label counts down in whole seconds.
     */
    private long intervalMillis = 1000L;
    /**
     * One timer is created with the dialog and reused for each code request; while it runs the
     * get-code button is disabled, so the button cannot start it again.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(millisInFuture, intervalMillis) {
        @Override
        public void onFinish() {
            // Any exception from the resource lookup or the view update is printed and swallowed,
            // so a timer callback cannot crash the app.
            try {
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(ResourceUtil.getStringId(getViewContext(), "quavedor_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (getCodeButton != null) {
                    // Appends the whole seconds left. For example, millisUntilFinished 45300 gives
                    // 45300 / 1000 = 45, so the label text is followed by "45s".
                    getCodeButton.setText(getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_get_code_time")) + millisUntilFinished / 1000 + "s");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public BandPhoneDialog(Context context) {

        // The dialog style is looked up by name at runtime through ResourceUtil.
        super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
    }

    @Override
    public void onClick(View view) {
        // IDs are resolved by resource name on each click, using the same names that convertDialog
        // used to bind the views.
        int viewId = view.getId();
        if (viewId == ResourceUtil.getId(getViewContext(), "modify_pwd")) {//修改密码
            // Resets the get-code button and cancels the timer before switching to another dialog.
            stopCountDown();
            DialogManager.getInstance().startDialogView(getViewContext(), ChangePwdDialog.class);
            this.dismissDiglogView();
        } else if (viewId == ResourceUtil.getId(getViewContext(), "find_pwd")) {//找回密码
            stopCountDown();
            DialogManager.getInstance().startDialogView(getViewContext(), FindPwdDialog.class);
            this.dismissDiglogView();
        } else if (viewId == ResourceUtil.getId(getViewContext(), "usercener_back")) {//登录账号
            // Opens the login dialog and closes this one; unlike the password and email branches,
            // this branch does not stop the countdown.
            DialogManager.getInstance().startDialogView(getViewContext(), LoginDialog.class);
            this.dismissDiglogView();
        } else if (viewId == ResourceUtil.getId(getViewContext(), "band_email")) {//绑定邮箱
            stopCountDown();
            DialogManager.getInstance().startDialogView(getViewContext(), BandEmailDialog.class);
            this.dismissDiglogView();
        } else if (viewId == ResourceUtil.getId(getViewContext(), "get_code")) {//获取验证码
            // The presenter validates these inputs and sends the code request only if they pass;
            // its result arrives in receiveUserBandPhoneGetCode.
            presenter.userBandPhoneGetCode(getViewContext(), accountEdit.getEditableText().toString(), pwdEdit.getEditableText().toString(), phoneEdit.getEditableText().toString());
        } else if (viewId == ResourceUtil.getId(getViewContext(), "usercenter_commit")) {//确认
            // The countdown is reset before submitting, so the get-code button is usable again
            // whatever the bind result is.
            stopCountDown();
            presenter.userBandPhone(getViewContext(), accountEdit.getEditableText().toString(), pwdEdit.getEditableText().toString(), phoneEdit.getEditableText().toString(), codeEdit.getEditableText().toString());
        } else if (viewId == ResourceUtil.getId(getViewContext(), "cancellation")) {
            DialogManager.getInstance().startDialogView(getViewContext(), CancellationDialog.class);
            this.dismissDiglogView();
        }
    }

    @Override
    public void receiveUserBandPhone(int code, String msg) {
        // Bind-verify result codes: 0 marks success, shows a toast and closes the dialog; -1 shows
        // a failure toast; 2 only sets bindSuccess. Any other code, and msg, produce nothing.
        if (code == 0) {
            bindSuccess = true;
            ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_band_phone_success")));
            stopCountDown();
            this.dismissDiglogView();
        } else if (code == -1) {
            ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_band_phone_fail")));
        } else if (code == 2) {
            //修改绑定标识
            bindSuccess = true;
        }
    }

    @Override
    public void receiveUserBandPhoneGetCode(int code, String msg) {
        // waitingSms is set before the timer starts, so an SMS that arrives during the countdown
        // is allowed to fill the code field.
        if (code == 0) {//修改获取验证码按钮状态
            waitingSms = true;
            getCodeButton.setEnabled(false);
            getCodeButton.setText("60s");
            countDownTimer.start();
        } else if (code == -1) {
            // The codes -1, -7, -8 and -9 each show their own toast; any other nonzero code shows
            // nothing.
            ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_get_phone_code_fail")));
        } else if (code == -7) {//修改提示信息
            ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_band_phone_hasband")));
        } else if (code == -8) {//修改提示信息
            ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_band_account_hasband")));
        } else if (code == -9) {
            ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_band_pwd_error")));
        }
    }

    /**
     * Calls onFinish directly to re-enable the button and restore its label, then cancel stops any
     * further ticks.
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    @Override
    protected int getLayoutResId() {
        // The layout is found by name at runtime.
        return ResourceUtil.getLayoutId(getViewContext(), "quavedor_user_center_band_phone_dialog");
    }

    @Override
    protected BandPhonePresenter createPresenter() {
        return new BandPhonePresenter();
    }

    /**
     * Binds views from the inflated layout and wires every button to onClick. It also disables the
     * band-phone tab, sets up SMS auto-fill when a code field exists, and prefills the saved
     * username.
     */
    @Override
    protected void convertDialog(ViewHolder holder) {
        //返回登录
        backView = (TextView) holder.getView(ResourceUtil.getId(getViewContext(), "usercener_back"));
        //修改密码
        modifyPwdButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "modify_pwd"));
        //找回密码
        findPwdButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "find_pwd"));
        //绑定邮箱
        bandEmailButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "band_email"));
        //绑定手机
        bandPhoneButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "band_phone"));
        //确认
        commitButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "usercenter_commit"));
        modifyPwdButton.setOnClickListener(this);
        findPwdButton.setOnClickListener(this);
        bandEmailButton.setOnClickListener(this);
        bandPhoneButton.setOnClickListener(this);
        cancellationButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "cancellation"));
        cancellationButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // The band-phone button stands for the current page, so it is disabled rather than
        // reopening this dialog.
        bandPhoneButton.setEnabled(false);
        //账号输入框
        accountEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        //密码
        pwdEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "old_pwd_edit"));
        //手机号
        phoneEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "new_pwd_edit"));
        //验证码
        codeEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "code_edit"));
        //获取验证码
        getCodeButton = (TextView) holder.getView(ResourceUtil.getId(getViewContext(), "get_code"));
        getCodeButton.setOnClickListener(this);
        //有验证码输入框时监听短信，自动填入验证码
        if (codeEdit != null) {
            // The no-argument Handler binds to the Looper of the calling thread, so handleMessage
            // runs on the thread that called convertDialog.
            smsObserver = new SmsObserver(getViewContext(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Fills the code only once per request. waitingSms is cleared after the first
                    // matching message, so a later SMS does not overwrite the field.
                    if (msg.what == SmsObserver.MSG_RECEIVED_CODE && waitingSms) {
                        String code = msg.obj.toString();
                        codeEdit.setText(code);
                        waitingSms = false;
                    }
                }
            });
            // Observes the sms content URI with notifyForDescendants set to true, so a change
            // under any sub-path triggers smsObserver.
            Uri uri = Uri.parse("content://sms");
            // 注册短信变化监听
            getViewContext().getContentResolver().registerContentObserver(uri, true, smsObserver);
            // 弹窗关闭时注销短信监听
            holder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Unregisters when the dialog is dismissed; otherwise the observer would keep
                    // receiving SMS changes and keep a reference to this dialog after it closes.
                    getViewContext().getContentResolver().unregisterContentObserver(smsObserver);
                }
            });
        }
        // Prefills the account from the "quavedor" preferences, key "username".
        this.accountEdit.setText(Utils.getSharedPreferences(getViewContext(),"quavedor", "username"));
        // Gives the disabled current-tab button a shape built from 2dp converted to pixels and
        // SDKSettings.firstColor.
        bandPhoneButton.setBackground(ButtonDrawables.generateButtonShape(DensityUtil.dip2px(getViewContext(), 2.0F), SDKSettings.firstColor));
    }

}
