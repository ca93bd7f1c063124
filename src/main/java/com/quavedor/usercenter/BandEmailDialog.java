/*
 * Shows the user-center dialog for binding an email to an account, and passes the account,
 * password and email to BandEmailPresenter when the user commits. The presenter validates the
 * input and sends the request. When the server answers for the bind method, it calls
 * receiveUserBandEmail back on this dialog, which turns the state code into a tip dialog or a
 * toast. The other user-center buttons each open a sibling dialog through DialogManager and then
 * dismiss this one.
 */
package com.quavedor.usercenter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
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

/**
 * Serves as the view the presenter reports to and as the single click listener for every button
 * and the back label.
 */
public class BandEmailDialog extends BaseDialogView<BandEmailView, BandEmailPresenter> implements BandEmailView, View.OnClickListener {

    private Button modifyPwdButton;
    private Button findPwdButton;
    private Button bandEmailButton;
    private Button bandPhoneButton;
    private Button commitButton;
    private TextView backText;

    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText emailEdit;

    private Button cancellationButton;


    public BandEmailDialog(Context context) {
        // The style is looked up by name at runtime through ResourceUtil, so the resource names
        // used throughout must exist in the host app's resources.
        super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "quavedor_user_center_band_email_dialog");
    }

    @Override
    protected BandEmailPresenter createPresenter() {
        return new BandEmailPresenter();
    }

    @Override
    protected void convertDialog(ViewHolder holder) {
        backText = holder.getView(ResourceUtil.getId(getViewContext(), "usercener_back"));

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
        backText.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // The email button stands for the current screen, so it is disabled and given the
        // highlighted shape below; onClick also has no branch for its id.
        bandEmailButton.setEnabled(false);

        accountEdit = holder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        pwdEdit = holder.getView(ResourceUtil.getId(getViewContext(), "old_pwd_edit"));
        // The password and email fields are found under the ids old_pwd_edit and new_pwd_edit, the
        // same names ChangePwdDialog uses for its old and new password fields.
        emailEdit = holder.getView(ResourceUtil.getId(getViewContext(), "new_pwd_edit"));
        // Prefills the account from the "username" key of the "quavedor" preferences; an empty or
        // missing value leaves the field as the layout defines it.
        String sharedPrefs = Utils.getSharedPreferences(getViewContext(), "quavedor", "username");
        if (!TextUtils.isEmpty(sharedPrefs)) {
            accountEdit.setText(sharedPrefs);
        }

        // The highlight is a shape with a 2dp radius, converted to pixels for the device density
        // and filled with SDKSettings.firstColor.
        bandEmailButton.setBackground(
                ButtonDrawables.generateButtonShape(
                        DensityUtil.dip2px(getViewContext(), 2.0F),
                        SDKSettings.firstColor
                ));
    }

    @Override
    public void onClick(View v) {
        // Each id is resolved by name on every click and compared with the clicked view; the first
        // match wins and a view matching no branch does nothing.
        if (v.getId() == (ResourceUtil.getId(getViewContext(), "modify_pwd"))) {
            DialogManager.getInstance().startDialogView(getViewContext(), ChangePwdDialog.class);
            dismissDiglogView();
        } else if (v.getId() == (ResourceUtil.getId(getViewContext(), "find_pwd"))) {
            DialogManager.getInstance().startDialogView(getViewContext(), FindPwdDialog.class);
            dismissDiglogView();
        } else if (v.getId() == (ResourceUtil.getId(getViewContext(), "usercener_back"))) {
            DialogManager.getInstance().startDialogView(getViewContext(), LoginDialog.class);
            dismissDiglogView();
        } else if (v.getId() == (ResourceUtil.getId(getViewContext(), "band_phone"))) {

            DialogManager.getInstance().startDialogView(getViewContext(), BandPhoneDialog.class);
            dismissDiglogView();
        } else if (v.getId() == (ResourceUtil.getId(getViewContext(), "usercenter_commit"))) {
            // Field text is passed as typed, without trimming; the emptiness checks happen in the
            // presenter.
            presenter.userBandEmail(getViewContext(), accountEdit.getEditableText().toString(),
                    pwdEdit.getEditableText().toString(),
                    emailEdit.getEditableText().toString());
        } else if (v.getId() == (ResourceUtil.getId(getViewContext(), "cancellation"))) {
            DialogManager.getInstance().startDialogView(getViewContext(), CancellationDialog.class);
            dismissDiglogView();
        }
    }

    @Override
    public void receiveUserBandEmail(int state, String msg) {
        // State 0 means success; 1, -7, -8 and -9 each map to their own failure string, and any
        // other state gets a fallback string; msg is not used.
        if (state == 0) {
            BindTipDialog.Builder builder = new BindTipDialog.Builder(getViewContext());
            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener closes the tip through the builder captured from the enclosing
                    // method, then clears password and email, leaving the account and this dialog
                    // in place for another bind.
                    builder.dialogDismiss();
                    pwdEdit.setText(null);
                    emailEdit.setText(null);
                }
            });
            BindTipDialog bindTipDialog = builder.Create();
            bindTipDialog.show();
        } else if (state == 1) {
            ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_band_email_fail_1")));
        } else if (state == -7) {
            ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_band_email_fail_7")));
        } else if (state == -8) {
            ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_band_email_fail_8")));
        } else if (state == -9) {
            ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_band_email_fail_9")));
        } else {
            ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_band_email_fail_fu1")));
        }
    }
}
