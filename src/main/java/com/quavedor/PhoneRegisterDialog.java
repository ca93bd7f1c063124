package com.quavedor;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavedor.base.BaseDialogView;
import com.quavedor.login.LoginDialog;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.widget.ViewHolder;

/**
 * 手机注册：获取验证码，校验验证码，设置密码，注册成功后进入登录
 */
public class PhoneRegisterDialog extends BaseDialogView<LoginView, AccountPresenter> implements LoginView, View.OnClickListener {
	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText pwdEdit;
	private TextView getCodeView;
	/** 验证码校验通过后服务端给的注册凭证，设置密码有误时凭此重新提交，不必再校验验证码 */
	private String registToken;

	public PhoneRegisterDialog(Context context) {
		super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
	}

	@Override
	protected int getLayoutResId() {
		return ResourceUtil.getLayoutId(getViewContext(), "quavedor_phone_register_dialog");
	}

	@Override
	protected AccountPresenter createPresenter() {
		return new AccountPresenter();
	}

	@Override
	protected void convertDialog(ViewHolder holder) {
		phoneEdit = holder.getView(ResourceUtil.getId(getViewContext(), "phone_edit"));
		codeEdit = holder.getView(ResourceUtil.getId(getViewContext(), "code_edit"));
		pwdEdit = holder.getView(ResourceUtil.getId(getViewContext(), "pwd_edit"));
		getCodeView = holder.getView(ResourceUtil.getId(getViewContext(), "get_code"));
		getCodeView.setOnClickListener(this);
		holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "register_btn"), this);
		holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "back_login"), this);
		// Cannot be closed by back key or outside tap; only back_login or a finished registration
		// closes it.
		setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		// Branch order matters: once registToken is set, register_btn skips the code check and
		// resubmits only phone, password and token.
		if (v.getId() == ResourceUtil.getId(getViewContext(), "get_code")) {
			presenter.userGetRegistCode(getViewContext(), phoneEdit.getText().toString());
		} else if (v.getId() == ResourceUtil.getId(getViewContext(), "register_btn") && registToken != null) {
			presenter.userPhoneFinishRegist(getViewContext(), phoneEdit.getText().toString(), pwdEdit.getText().toString(), registToken);
		} else if (v.getId() == ResourceUtil.getId(getViewContext(), "register_btn")) {
			presenter.userPhoneRegist(getViewContext(), phoneEdit.getText().toString(), codeEdit.getText().toString());
		} else {
			DialogManager.getInstance().startDialogView(getViewContext(), LoginDialog.class);
			dismissDiglogView();
		}
	}

	@Override
	public void receiveUserGetRegistCode(int code, String msg) {
		if (code == 0) {
			// Stays disabled for the life of this dialog after one successful send. The toast is
			// shown on success and failure.
			getCodeView.setEnabled(false);
		}
		showToast(msg);
	}

	@Override
	public void receiveUserPhoneRegist(int code, String msg) {
		if (code == 0) {
			//验证码正确，设置密码完成注册
			registToken = msg;
			// The password is submitted straight after the code passes, using the token from msg.
			presenter.userPhoneFinishRegist(getViewContext(), phoneEdit.getText().toString(), pwdEdit.getText().toString(), msg);
		} else {
			showToast(msg);
		}
	}

	@Override
	public void receiveUserPhoneSetPwd(int code, String msg) {
		if (code == 0) {
			// The phone number is saved as the login username.
			AccountRegisterDialog.loginAfterRegister(getViewContext(), phoneEdit.getText().toString(), pwdEdit.getText().toString());
			dismissDiglogView();
		} else {
			showToast(msg);
		}
	}

	@Override
	public void receiveUserLogin(int code, String msg) {
	}
}
