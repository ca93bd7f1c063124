/*
 * Binds an email address to the current account, named by SDKSettings.uname. init hides the right
 * title button, sets the title and binds the input fields and the commit view. A commit click
 * sends the account name, the typed password and the email to the presenter. receiveUserBandEmail
 * maps the result code either to a confirmation dialog that returns to the user center, or to an
 * error toast.
 */
package com.quavedor.usercenter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavedor.base.BaseActivity;
import com.quavedor.usercenter.BandEmailPresenter;
import com.quavedor.usercenter.BandEmailView;
import com.quavedor.usercenter.BindTipDialog;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.Utils;

public class UserCenterBandEmailActivity extends BaseActivity<BandEmailView, BandEmailPresenter> implements BandEmailView, View.OnClickListener {

    private TextView commitView;
    private EditText emailInput;
    private TextView accountEmailView;
    private EditText pwdInput;

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(this, "quavedor_user_band_email");
    }

    @Override
    protected void init() {
        getRightButton().setVisibility(View.INVISIBLE);
        getTitleView().setText(getString(ResourceUtil.getStringId(this, "quavedor_band_email")));
        baseSetContentView(null);
        accountEmailView = (TextView) findViewById(ResourceUtil.getId(this, "tv_band_account_email"));
        // The account name is shown for reference only and is not editable here.
        accountEmailView.setText(SDKSettings.uname);
        emailInput = (EditText) findViewById(ResourceUtil.getId(this, "et_email_input"));
        pwdInput = (EditText) findViewById(ResourceUtil.getId(this, "et_email_pwd_input"));
        commitView = (TextView) findViewById(ResourceUtil.getId(this, "iv_email_band_commit"));
        commitView.setOnClickListener(this);
    }

    @Override
    protected BandEmailPresenter createPresenter() {
        return new BandEmailPresenter();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        if (id == ResourceUtil.getId(UserCenterBandEmailActivity.this,"ib_center_back")) {
            finish();
        } else if (id == ResourceUtil.getId(UserCenterBandEmailActivity.this,"iv_email_band_commit")) {
            // Input is passed as typed with no local checks, so empty fields still reach the
            // presenter.
            mPresenter.userBandEmail(this,SDKSettings.uname,pwdInput.getEditableText().toString(),emailInput.getEditableText().toString());
        }
    }

    @Override
    public void receiveUserBandEmail(int resultCode, String msg) {
        // Codes 1, -7, -8 and -9 each have their own message, and any other non-zero code falls
        // back to a generic failure text.
        if (resultCode == 0) {
            BindTipDialog.Builder builder = new BindTipDialog.Builder(this);
            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle bundle = new Bundle();
                    bundle.putString("status","usercenter");
                    // Returns to the user center on its account page. CLEAR_TOP clears this bind
                    // screen from the back stack when a user center instance lies below it.
                    Utils.startActivity(UserCenterBandEmailActivity.this, UserCenterActivity.class,bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            });
            builder.Create().show();
        } else if (resultCode == 1){
            ToastUtil2.show(this, this.getString(ResourceUtil.getStringId(this,"quavedor_band_email_fail_1")));
        } else if (resultCode == -7) {
            ToastUtil2.show(this, this.getString(ResourceUtil.getStringId(this,"quavedor_band_email_fail_7")));
        } else if (resultCode == -8) {
            ToastUtil2.show(this, this.getString(ResourceUtil.getStringId(this,"quavedor_band_email_fail_8")));
        } else if (resultCode == -9){
            ToastUtil2.show(this, this.getString(ResourceUtil.getStringId(this,"quavedor_band_email_fail_9")));
        } else {
            ToastUtil2.show(this, this.getString(ResourceUtil.getStringId(this,"quavedor_band_email_fail_fu1")));
        }

    }
}
