/*
 * Shows the user-center dialog for changing a password and passes the account, old, new and
 * confirm passwords to ChangePwdPresenter on commit. The account and new password are stored in
 * fields at commit time because the presenter's callback, receiveUserModifyPwd, needs them after
 * the server reports success. On success the dialog stores the encrypted new password in the
 * "quavedor" preferences, updates the matching row of the local user table, and closes. The other
 * user-center buttons each open a sibling dialog through DialogManager and dismiss this one.
 */
package com.quavedor.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavedor.DialogManager;
import com.quavedor.base.BaseDialogView;
import com.quavedor.login.LoginDialog;
import com.quavedor.util.DbHelper;
import com.quavedor.util.PwdCipher;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.Utils;
import com.quavedor.util.widget.ButtonDrawables;
import com.quavedor.util.widget.DensityUtil;
import com.quavedor.util.widget.ViewHolder;

public class ChangePwdDialog extends BaseDialogView<ModifyPwdView, ChangePwdPresenter>
        implements ModifyPwdView, View.OnClickListener {

    private Button modifyPwdButton;
    private Button findPwdButton;
    private Button bandEmailButton;
    private Button bandPhoneButton;
    private Button commitButton;

    private TextView backLabel;

    private EditText accountEdit;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    private Button cancellationButton;
    private TextView backView;
    /**
     * Set on commit and read back in receiveUserModifyPwd; a second commit before the answer
     * arrives overwrites both.
     */
    private String newPassword;
    private String accountName;


    public ChangePwdDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "quavedor_user_center_modify_pwd_dialog");
    }

    @Override
    protected ChangePwdPresenter createPresenter() {
        return new ChangePwdPresenter();
    }

    @Override
    protected void convertDialog(ViewHolder holder) {
        backView = holder.getView(ResourceUtil.getId(getViewContext(), "usercener_back"));

        modifyPwdButton = holder.getView(ResourceUtil.getId(getViewContext(), "modify_pwd"));
        findPwdButton = holder.getView(ResourceUtil.getId(getViewContext(), "find_pwd"));
        bandEmailButton = holder.getView(ResourceUtil.getId(getViewContext(), "band_email"));
        bandPhoneButton = holder.getView(ResourceUtil.getId(getViewContext(), "band_phone"));
        commitButton = holder.getView(ResourceUtil.getId(getViewContext(), "usercenter_commit"));
        cancellationButton = holder.getView(ResourceUtil.getId(getViewContext(), "cancellation"));
        cancellationButton.setOnClickListener(this);
        modifyPwdButton.setOnClickListener(this);
        findPwdButton.setOnClickListener(this);
        bandEmailButton.setOnClickListener(this);
        bandPhoneButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // The password button stands for the current screen, so it is disabled and highlighted
        // below; onClick also has no branch for modify_pwd.
        modifyPwdButton.setEnabled(false);

        // Resolves the same id as backView, so both fields hold the one back view and it receives
        // the same listener twice.
        backLabel = holder.getView(ResourceUtil.getId(getViewContext(), "usercener_back"));
        backLabel.setOnClickListener(this);

        accountEdit = holder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        oldPwdEdit = holder.getView(ResourceUtil.getId(getViewContext(), "old_pwd_edit"));
        newPwdEdit = holder.getView(ResourceUtil.getId(getViewContext(), "new_pwd_edit"));
        confirmPwdEdit = holder.getView(ResourceUtil.getId(getViewContext(), "confirm_pwd_edit"));

        String sharedPrefs = Utils.getSharedPreferences(getViewContext(), "quavedor", "username");
        if (!TextUtils.isEmpty(sharedPrefs)) {
            accountEdit.setText(sharedPrefs);
        }

        modifyPwdButton.setBackground( // modifyPwdButton 修改密码
                ButtonDrawables.generateButtonShape(
                        DensityUtil.dip2px(getViewContext(), 2.0F),
                        SDKSettings.firstColor
                ));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == (ResourceUtil.getId(getViewContext(), "find_pwd"))) {
            DialogManager.getInstance().startDialogView(getViewContext(), FindPwdDialog.class);
            dismissDiglogView();
        } else if (v.getId() == (ResourceUtil.getId(getViewContext(), "usercener_back"))) {
            DialogManager.getInstance().startDialogView(getViewContext(), LoginDialog.class);
            dismissDiglogView();
        } else if (v.getId() == (ResourceUtil.getId(getViewContext(), "band_email"))) {

            // Moving to email binding depends on SDKSettings.isShowEmail; when that is off the
            // user stays here and sees a tip instead.
            if (SDKSettings.isShowEmail) {
                DialogManager.getInstance().startDialogView(getViewContext(), BandEmailDialog.class);
                dismissDiglogView();
            } else {
                ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_unopened_tip")));
            }

        } else if (v.getId() == (ResourceUtil.getId(getViewContext(), "band_phone"))) {
            DialogManager.getInstance().startDialogView(getViewContext(), BandPhoneDialog.class);
            dismissDiglogView();
        } else if (v.getId() == (ResourceUtil.getId(getViewContext(), "usercenter_commit"))) {
            // Stores the typed values for the success callback, which runs after the server
            // replies.
            accountName = accountEdit.getEditableText().toString();
            newPassword = newPwdEdit.getEditableText().toString();
            presenter.userModifyPwd(getViewContext(), accountName,
                    oldPwdEdit.getEditableText().toString(),
                    newPassword,
                    confirmPwdEdit.getEditableText().toString()
            );
        } else if (v.getId() == (ResourceUtil.getId(getViewContext(), "cancellation"))) {
            DialogManager.getInstance().startDialogView(getViewContext(), CancellationDialog.class);
            dismissDiglogView();
        }
    }

    @Override
    public void receiveUserModifyPwd(int state, String msg) {
        // Only states 0, -1, -2 and -9 give feedback; any other state, and msg, are ignored.
        if (state == 0) {
            ToastUtil2.show(getViewContext(), getViewContext().getString(
                    ResourceUtil.getStringId(getViewContext(), "quavedor_modify_pwd_success"))
            );
            // Mode 0 is MODE_PRIVATE; commit writes synchronously before the table update below.
            SharedPreferences sp = getViewContext().getSharedPreferences("quavedor", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("password", PwdCipher.encrypt(newPassword));
            editor.commit();

            //改变密码的时候把数据库的密码同步
            DbHelper helper = new DbHelper(getViewContext());
            // Writes the current time and the encrypted password to the row whose name matches the
            // account typed at commit; if no row has that name, nothing changes. Both values are
            // passed through escapeSql before being placed in quoted literals.
            helper.executeSql("update user set time = '" + System.currentTimeMillis() + "',pwd = '" + escapeSql(PwdCipher.encrypt(newPassword)) + "' where name = '" + escapeSql(accountName) + "'");
            dismissDiglogView();
        } else if (state == -1) {
            ToastUtil2.show(getViewContext(), getViewContext().getString(
                    ResourceUtil.getStringId(getViewContext(), "quavedor_modify_pwd_fail"))
            );
        } else if (state == -2) {
            ToastUtil2.show(getViewContext(), getViewContext().getString(
                    ResourceUtil.getStringId(getViewContext(), "quavedor_http_param_error"))
            );
        } else if (state == -9) {
            ToastUtil2.show(getViewContext(), getViewContext().getString(
                    ResourceUtil.getStringId(getViewContext(), "quavedor_input_wrong_pwd"))
            );
        }
    }

    // 转义 SQL 字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubling each quote keeps it literal inside '...', so it's becomes it''s; null passes
        // through and is then concatenated as the text null.
        return value == null ? null : value.replace("'", "''");
    }
}
