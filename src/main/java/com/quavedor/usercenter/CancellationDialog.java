/*
 * Shows the account-cancellation form, where the player enters account and password and confirms.
 * Confirm passes both to CancellationAccountCheckPresenter. On success,
 * receiveUserCancellationAccountCheck opens CancellationHintDialog with both values in a Bundle
 * and, if the account matches the saved username, clears the saved login. The tab buttons switch
 * to sibling user-center dialogs and close this one.
 */
package com.quavedor.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavedor.DialogManager;
import com.quavedor.base.BaseDialogView;
import com.quavedor.login.LoginDialog;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.Utils;
import com.quavedor.util.widget.ViewHolder;
import com.quavedor.util.widget.QuavedorColorButton;

/**
 * 注销
 */
public class CancellationDialog extends BaseDialogView<CancellationAccountCheckView, CancellationAccountCheckPresenter> implements CancellationAccountCheckView, View.OnClickListener {

    /**
     * 用户名
     */
    private EditText accountEdit;
    /**
     * 密码
     */
    private EditText passwordEdit;

    /**
     * 修改密码，找回密码，绑定邮箱，绑定手机
     */
    private Button modifyPwdButton, findPwdButton, bandEmailButton, bandPhoneButton;
    /**
     * 确认按钮
     */
    private QuavedorColorButton confirmButton;
    /**
     * 安全中心点击登录按钮，跳转登录
     */
    private TextView backView;

    public CancellationDialog(Context context) {
        // The dialog style is looked up by name at runtime through ResourceUtil.
        super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));

    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "quavedor_user_center_cancellation_dialog");
    }

    @Override
    public void onClick(View view) {
        // IDs are resolved by resource name on each click, using the same names that convertDialog
        // used.
        int viewId = view.getId();
        if (viewId == ResourceUtil.getId(getViewContext(), "modify_pwd")) {
            DialogManager.getInstance().startDialogView(getViewContext(), ChangePwdDialog.class);
            this.dismissDiglogView();
        } else if (viewId == ResourceUtil.getId(getViewContext(), "find_pwd")) {
            DialogManager.getInstance().startDialogView(getViewContext(), FindPwdDialog.class);
            this.dismissDiglogView();
        } else if (viewId == ResourceUtil.getId(getViewContext(), "usercener_back")) {
            DialogManager.getInstance().startDialogView(getViewContext(), LoginDialog.class);
            this.dismissDiglogView();
        } else if (viewId == ResourceUtil.getId(getViewContext(), "band_email")) {
            // The email dialog opens only when SDKSettings.isShowEmail is on; otherwise a toast is
            // shown and this dialog stays open.
            if (SDKSettings.isShowEmail) {
                DialogManager.getInstance().startDialogView(getViewContext(), BandEmailDialog.class);
                this.dismissDiglogView();
            } else {
                ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_unopened_tip")));
            }
        } else if (viewId == ResourceUtil.getId(getViewContext(), "band_phone")) {
            DialogManager.getInstance().startDialogView(getViewContext(), BandPhoneDialog.class);
            this.dismissDiglogView();
        } else if(viewId == ResourceUtil.getId(getViewContext(), "cancellation_confirm")) {
            String account = accountEdit.getEditableText().toString();
            String password = passwordEdit.getEditableText().toString();
            // This dialog does no local check; the presenter receives the raw field text.
            this.presenter.userCancellation(this.getViewContext(), account, password);
        }
    }

    @Override
    public void receiveUserCancellationAccountCheck(int code, String msg) {
        // Any nonzero code shows the server message and keeps the dialog open so the user can
        // retry.
        if (code!= 0) {
            ToastUtil2.show(getViewContext(), msg);
            return;
        }

        Bundle bundle = new Bundle();

        // The fields are read again when the callback runs, so the values passed on are what the
        // fields hold at that moment.
        String account = accountEdit.getEditableText().toString();
        String password=passwordEdit.getEditableText().toString();
        bundle.putString("account",account);
        bundle.putString("password",password);
        //校验通过
        DialogManager.getInstance().startDialogView(getViewContext(), CancellationHintDialog.class,bundle);
        this.dismissDiglogView();

        //获取其登陆账号是否是已经保存账号，为注销账号去数据缓存内的信息
        if(Utils.getSharedPreferences(getViewContext(), "quavedor", "username").equals(account)) {
            SharedPreferences sharedPreferences = getViewContext().getSharedPreferences("quavedor", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
            sharedPreferencesEdit.putString("username", "");
            sharedPreferencesEdit.putString("password", "");
            sharedPreferencesEdit.putString("isPush", "true");
            // apply()方法不会立刻提交修改的数据，而是提交到内存缓存，而后异步提交到硬盘
            sharedPreferencesEdit.apply();
        }



    }

    @Override
    protected CancellationAccountCheckPresenter createPresenter() {
        return new CancellationAccountCheckPresenter();
    }

    @Override
    protected void convertDialog(ViewHolder holder) {
        //账号输入框
        accountEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        // This is the password field for the account to be cancelled.
        passwordEdit = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "password"));
        //修改密码
        modifyPwdButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "modify_pwd"));
        //找回密码
        findPwdButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "find_pwd"));
        //绑定邮箱
        bandEmailButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "band_email"));
        //绑定手机
        bandPhoneButton = (Button) holder.getView(ResourceUtil.getId(getViewContext(), "band_phone"));
        //确认注销账号
        confirmButton = (QuavedorColorButton) holder.getView(ResourceUtil.getId(getViewContext(),"cancellation_confirm"));
        //返回登录
        backView = (TextView) holder.getView(ResourceUtil.getId(getViewContext(), "usercener_back"));

        modifyPwdButton.setOnClickListener(this);
        findPwdButton.setOnClickListener(this);
        bandEmailButton.setOnClickListener(this);
        bandPhoneButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backView.setOnClickListener(this);

        // The back key and outside taps do not dismiss the dialog; the user leaves only through
        // one of its buttons.
        this.setCancelable(false);

    }

}
