package com.quavedor;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.quavedor.base.BaseDialogView;
import com.quavedor.login.LoginDialog;
import com.quavedor.util.PwdCipher;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.widget.ViewHolder;

import org.json.JSONObject;

/**
 * 账号注册：打开时获取随机账号，注册成功后进入登录（截图保存账号密码并自动登录）
 */
public class AccountRegisterDialog extends BaseDialogView<RegisterView, RegisterPresenter> implements RegisterView, View.OnClickListener {
	private EditText accountEdit;
	private EditText pwdEdit;

	public AccountRegisterDialog(Context context) {
		super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
	}

	@Override
	protected int getLayoutResId() {
		return ResourceUtil.getLayoutId(getViewContext(), "quavedor_account_register_dialog");
	}

	@Override
	protected RegisterPresenter createPresenter() {
		return new RegisterPresenter();
	}

	@Override
	protected void convertDialog(ViewHolder holder) {
		accountEdit = holder.getView(ResourceUtil.getId(getViewContext(), "account_edit"));
		pwdEdit = holder.getView(ResourceUtil.getId(getViewContext(), "pwd_edit"));
		holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "register_btn"), this);
		holder.setOnClickListener(ResourceUtil.getId(getViewContext(), "back_login"), this);
		// Back key and outside taps cannot close this dialog. It is left only by back_login or by
		// a successful registration.
		setCancelable(false);
		// Asks for a random account as soon as the dialog is built. The fields are filled in
		// receiveUserGetRandomRegistAccount.
		presenter.userGetRandomRegistAccount(getViewContext());
	}

	@Override
	public void onClick(View v) {
		// Only register_btn and back_login have listeners, so any other click here is back_login.
		if (v.getId() == ResourceUtil.getId(getViewContext(), "register_btn")) {
			presenter.userRegist(getViewContext(), accountEdit.getText().toString(), pwdEdit.getText().toString());
		} else {
			DialogManager.getInstance().startDialogView(getViewContext(), LoginDialog.class);
			dismissDiglogView();
		}
	}

	@Override
	public void receiveUserGetRandomRegistAccount(int code, String msg, String extra) {
		if (code == 0) {
			try {
				// On success msg is a JSON object. Missing keys give "", and a parse failure
				// leaves both fields as they were.
				JSONObject account = new JSONObject(msg);
				accountEdit.setText(account.optString("username"));
				pwdEdit.setText(account.optString("password"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void receiveUserRegist(int code, String msg, String extra) {
		if (code == 0) {
			// Saves the field text as it is when the response arrives, not the text that was
			// submitted.
			loginAfterRegister(getViewContext(), accountEdit.getText().toString(), pwdEdit.getText().toString());
			dismissDiglogView();
		} else {
			showToast(msg);
		}
	}

	/**
	 * 注册成功：保存账号密码，打开登录框截图并自动登录
	 */
	static void loginAfterRegister(Context context, String username, String password) {
		// The same editor is reused below to clear the flag after the login dialog has opened.
		SharedPreferences.Editor editor = context.getSharedPreferences("quavedor", Context.MODE_PRIVATE).edit();
		editor.putString("username", username);
		editor.putString("password", PwdCipher.encrypt(password));
		editor.putBoolean("pasteLoginToken", true);
		// commit() writes before LoginDialog is opened, so the dialog sees the new account,
		// password and flag while it is being built.
		editor.commit();
		DialogManager.getInstance().startDialogView(context, LoginDialog.class);
		//登录框打开时已读过该标记，清除以免之后切换账号再打开登录框时又自动登录
		editor.putBoolean("pasteLoginToken", false).commit();
	}
}
