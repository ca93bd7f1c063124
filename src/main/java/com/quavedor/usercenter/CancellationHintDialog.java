/*
 * Final confirmation step before an account is cancelled. The constructor takes the account and
 * password from the bundle, and convertDialog binds the views and click handlers. A tap either
 * closes the dialog, opens TermsDialog, or, once the agreement checkbox is ticked, asks
 * CancellationPresenter to confirm the cancellation with the stored credentials.
 * receiveUserCancellationConfirm then opens CancellationResultDialog with the success text on code
 * 0, or shows the server message as a toast.
 */
package com.quavedor.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavedor.DialogManager;
import com.quavedor.base.BaseDialogView;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.widget.ViewHolder;
import com.quavedor.util.widget.QuavedorColorButton;

/**
 * 注销确认对话框
 */
public class CancellationHintDialog extends BaseDialogView<CancellationConfirmView, CancellationPresenter> implements CancellationConfirmView, View.OnClickListener {
    private TextView backView;
    private QuavedorColorButton confirmButton,cancelButton;
    private TextView agreeView;
    private CheckBox checkBox;
    /**
     * Taken from the bundle key account; it is passed unchanged to the confirmation request.
     */
    private String account;
    private String password;

    public CancellationHintDialog(Context context, Bundle bundle) {
        super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
        // The bundle must be non-null; a missing key leaves the field null, and that null is sent
        // on to the presenter.
        account = bundle.getString("account");
        password = bundle.getString("password");
    }


    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "quavedor_user_center_cancellation_hint_dialog");
    }

    @Override
    public void onClick(View v) {
        // The back text and the cancel button do the same thing: they close the dialog without
        // sending a request.
        if (v.getId() == ResourceUtil.getId(getViewContext(), "usercener_back") || v.getId() == ResourceUtil.getId(getViewContext(), "cancellation_cancel")) {
            dismissDiglogView();
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "confirm_cancellation")) {
            // The checkbox has no listener of its own; its state is read only at the moment of
            // confirmation, and until it is ticked the request is blocked with a toast asking the
            // user to read the cancellation agreement.
            if (!checkBox.isChecked()){
                ToastUtil2.show(getViewContext(),"请先阅读《游戏账号注销协议》");
                return;
            }
            presenter.userCancellationConfirm(getViewContext(), account, password);
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "reg_agree")) {
            // Opens the agreement on top of this dialog without dismissing it, so the checkbox
            // state is kept.
            DialogManager.getInstance().startDialogView(getViewContext(), TermsDialog.class);
        }
    }

    @Override
    public void receiveUserCancellationConfirm(int code, String msg) {
        // Only code 0 counts as success; any other code leaves this dialog open so the user can
        // retry.
        if (code == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("result", getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_cancellation_success_text")));
            // The success text travels under the key result, which CancellationResultDialog reads
            // in its constructor.
            DialogManager.getInstance().startDialogView(getViewContext(), CancellationResultDialog.class, bundle);
            dismissDiglogView();
        } else {
            ToastUtil2.show(getViewContext(), msg);
        }
    }

    @Override
    protected CancellationPresenter createPresenter() {
        return new CancellationPresenter();
    }

    @Override
    protected void convertDialog(ViewHolder viewHolder) {
        backView = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercener_back"));
        confirmButton = (QuavedorColorButton) viewHolder.getView(ResourceUtil.getId(getViewContext(), "confirm_cancellation"));
        cancelButton = (QuavedorColorButton) viewHolder.getView(ResourceUtil.getId(getViewContext(), "cancellation_cancel"));
        agreeView = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "reg_agree"));
        checkBox = (CheckBox) viewHolder.getView(ResourceUtil.getId(getViewContext(), "checkbox"));

        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        agreeView.setOnClickListener(this);

        // The back key cannot close this dialog; it is left through its buttons.
        setCancelable(false);
    }
}
