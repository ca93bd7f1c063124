/*
 * Password recovery screen that also serves as a hub to related account dialogs. The commit button
 * reads the account and the email-or-phone field and passes them to FindPwdPresenter. The result
 * returns in receiveUserFindPwd, which picks its success toast by whether the submitted contact
 * contains an @ and maps known error codes to messages. The other buttons open the
 * change-password, login, bind-email, bind-phone or cancellation dialog and close this one.
 * convertDialog fills in the account saved in SharedPreferences and switches the labels to
 * phone-only wording when email is not enabled.
 */
package com.quavedor.usercenter;

import android.content.Context;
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
import com.quavedor.util.widget.ButtonDrawables;
import com.quavedor.util.widget.DensityUtil;
import com.quavedor.util.widget.ViewHolder;

public class FindPwdDialog extends BaseDialogView<FindPwdView, FindPwdPresenter> implements FindPwdView, View.OnClickListener {
    private TextView t_back;
    /**
     * All of these are wired to this dialog's onClick; findPwdButton is disabled during setup, so
     * it never produces a click.
     */
    private Button b_commit, b_cancellation, findPwdButton, bandPhoneButton, bandEmailButton, modifyPwdButton;
    private TextView phoneText;
    private TextView findPwdTip;
    private EditText accountEdit;
    private EditText mailOrPhoneEdit;
    /**
     * Set at commit time and read again by receiveUserFindPwd, so it must hold the submitted value
     * before a result arrives.
     */
    private String mailOrPhone;


    public FindPwdDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "quavedor_user_center_find_pwd_dialog");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getViewContext(), "modify_pwd")) {
            // Each navigation branch starts the next dialog before dismissing this one.
            DialogManager.getInstance().startDialogView(getViewContext(),ChangePwdDialog.class);
            dismissDiglogView();
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "usercener_back")) {
            // Back returns to the login dialog instead of simply closing.
            DialogManager.getInstance().startDialogView(getViewContext(),LoginDialog.class);
            dismissDiglogView();
        } else if (v.getId() ==  ResourceUtil.getId(getViewContext(), "band_email")) {
            // Email binding is gated by SDKSettings.isShowEmail; when that is off, the dialog
            // stays open and shows the quavedor_unopened_tip toast.
            if (SDKSettings.isShowEmail) {
                DialogManager.getInstance().startDialogView(getViewContext(),BandEmailDialog.class);
                dismissDiglogView();
            }else {
                ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_unopened_tip")));
            }
        } else if (v.getId() ==  ResourceUtil.getId(getViewContext(), "band_phone")) {
            // Phone binding has no such gate and always navigates.
            DialogManager.getInstance().startDialogView(getViewContext(),BandPhoneDialog.class);
            dismissDiglogView();
        } else if (v.getId() ==  ResourceUtil.getId(getViewContext(), "usercenter_commit")) {
            // Checking for empty values is left to the presenter, which shows its own toasts and
            // sends nothing in that case.
            mailOrPhone = mailOrPhoneEdit.getEditableText().toString();
            presenter.userFindPwd(getViewContext(), accountEdit.getEditableText().toString(), mailOrPhone);
        } else if (v.getId() ==  ResourceUtil.getId(getViewContext(), "cancellation")) {
            DialogManager.getInstance().startDialogView(getViewContext(),CancellationDialog.class);
            dismissDiglogView();
        }
    }

    @Override
    public void receiveUserFindPwd(int code, String msg) {
        if (code == 0) {
            if (mailOrPhone.contains("@")) {
                ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_find_pwd_mail")));
            } else {
                ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_find_pwd_phone")));
            }
            // The dialog closes only on success.
            dismissDiglogView();
        } else {
            // Codes -1, -2, -10 and -11 each get their own message; any other non-zero code shows
            // nothing and leaves the dialog open.
            if (code == -1) {
                ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_find_pwd_fail")));
            } else if (code == -2) {
                ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_find_pwd_param_error")));
            } else if (code == -10) {
                ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_find_pwd_email_error")));
            } else if (code == -11) {
                ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_find_pwd_phone_error")));
            }
        }
    }

    @Override
    protected FindPwdPresenter createPresenter() {
        return new FindPwdPresenter();
    }

    @Override
    protected void convertDialog(ViewHolder viewHolder) {
        t_back = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercener_back"));
        modifyPwdButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "modify_pwd"));
        findPwdButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "find_pwd"));
        bandEmailButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "band_email"));
        bandPhoneButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "band_phone"));
        b_commit = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercenter_commit"));
        b_cancellation = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(), "cancellation"));

        b_cancellation.setOnClickListener(this);
        modifyPwdButton.setOnClickListener(this);
        findPwdButton.setOnClickListener(this);
        bandEmailButton.setOnClickListener(this);
        bandPhoneButton.setOnClickListener(this);
        t_back.setOnClickListener(this);
        b_commit.setOnClickListener(this);
        // Disabled, so the listener set above never fires for it; it only receives the colored
        // background near the end of this method.
        findPwdButton.setEnabled(false);

        accountEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        // The view id confirm_pwd_edit is the email-or-phone field here.
        mailOrPhoneEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "confirm_pwd_edit"));
        phoneText = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "tv_phone_text"));
        findPwdTip = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "tv_findpwd_tip"));
        // When email is off, the label, hint and tip switch to phone strings; otherwise the
        // layout's defaults remain.
        if (!SDKSettings.isShowEmail) {
            // The string resource id is passed straight to the views, which resolve the text
            // themselves.
            phoneText.setText(ResourceUtil.getStringId(getViewContext(), "quavedor_phone"));
            mailOrPhoneEdit.setHint(ResourceUtil.getStringId(getViewContext(), "quavedor_phone_input"));
            findPwdTip.setText(ResourceUtil.getStringId(getViewContext(), "quavedor_tip_find_pwd_tip"));
        }

        //读取SharedPreferences中保存的账号
        String userName = Utils.getSharedPreferences(getViewContext(), "quavedor", "username");
        // The account is filled in from the quavedor preferences file under the key username.
        accountEdit.setText(userName);
        //按钮背景色
        findPwdButton.setBackground(ButtonDrawables.generateButtonShape(DensityUtil.dip2px(getViewContext(), 2.0F), SDKSettings.firstColor));

    }
}
