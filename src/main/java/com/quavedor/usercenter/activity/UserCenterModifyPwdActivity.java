/*
 * Lets the signed-in user change their password. The commit button sends the account name, the old
 * password, the new password and the confirmation to ChangePwdPresenter, which answers through
 * receiveUserModifyPwd. On success the new password is encrypted and saved to the private
 * "quavedor" preferences and to the local user table, and then the user center comes back to the
 * front.
 */
package com.quavedor.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavedor.base.BaseActivity;
import com.quavedor.usercenter.ChangePwdPresenter;
import com.quavedor.usercenter.ModifyPwdView;
import com.quavedor.util.DbHelper;
import com.quavedor.util.PwdCipher;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.Utils;

/**
 *	修改密码
 */
public class UserCenterModifyPwdActivity extends BaseActivity<ModifyPwdView, ChangePwdPresenter> implements ModifyPwdView,View.OnClickListener{
	private EditText oldPwdInput,newPwdInput,confirmPwdInput;//原密码，新密码，二次输入
	private TextView commitButton;//确定
	private TextView accountNumberView;
	private String userName;
	/**
	 * Captured when the user submits, so that the success callback stores the same password that
	 * was sent, even if the field is edited while the request is running.
	 */
	private String newPassword;

	@Override
	protected int getLayoutResId() {
		return ResourceUtil.getLayoutId(this, "quavedor_user_modify_pwd");
	}

	@Override
	protected void init() {
		getRightButton().setVisibility(View.INVISIBLE);
		getTitleView().setText(getString(ResourceUtil.getStringId(this, "quavedor_modify_pwd_ing")));
		baseSetContentView(null);
		oldPwdInput = (EditText) findViewById(ResourceUtil.getId(this, "et_pwd_input"));
		newPwdInput = (EditText) findViewById(ResourceUtil.getId(this, "et_new_pwd_input"));
		confirmPwdInput = (EditText) findViewById(ResourceUtil.getId(this, "et_confirm_new_pwd_input"));
		commitButton = (TextView) findViewById(ResourceUtil.getId(this,"iv_usercenter_commit"));
		accountNumberView = (TextView) findViewById(ResourceUtil.getId(this, "tv_account_number"));
		accountNumberView.setText(SDKSettings.uname);
		commitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		//退出按钮
		if (id == ResourceUtil.getId(this, "ib_center_back")) {
			finish();
			//确定按钮
		} else if (id == ResourceUtil.getId(this, "iv_usercenter_commit")) {
			// Kept in a field because the database update on success needs the same name.
			userName = SDKSettings.uname;
			newPassword = newPwdInput.getEditableText().toString();
			mPresenter.userModifyPwd(UserCenterModifyPwdActivity.this, userName, oldPwdInput.getEditableText().toString(),
					newPassword, confirmPwdInput.getEditableText().toString());
		}
	}


	@Override
	public void receiveUserModifyPwd(int statusCode, String content) {
		// A status of 0 means success, and -1, -2 and -9 each have their own message. Any other
		// code matches no branch, so nothing is shown.
		if (statusCode == 0) {
			ToastUtil2.show(UserCenterModifyPwdActivity.this,getString(ResourceUtil.getStringId(this, "quavedor_modify_pwd_success")));
			SharedPreferences sp = getSharedPreferences("quavedor", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// This copy is overwritten only after the server confirms the change, so a failed
			// change leaves the saved password as it was.
			editor.putString("password", PwdCipher.encrypt(newPassword));
			editor.commit();

			//更新数据库中的账号密码
			DbHelper dbhelper = new DbHelper(this);
			// Both values are built into the SQL text, so each goes through escapeSql. Only rows
			// whose name equals the current account get the new pwd and a time of the current
			// epoch milliseconds.
			String accountSql = "update user set time = '" + System.currentTimeMillis() + "',pwd = '"
					+ escapeSql(PwdCipher.encrypt(newPassword)) + "' where name = '" + escapeSql(userName) + "'";
			dbhelper.executeSql(accountSql);

			Bundle bundle = new Bundle();
			bundle.putString("status", "usercenter");
			// CLEAR_TOP returns to an existing UserCenterActivity in the task and finishes the
			// screens above it, this one included.
			Utils.startActivity(UserCenterModifyPwdActivity.this, UserCenterActivity.class, bundle ,Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if (statusCode == -1){
			ToastUtil2.show(UserCenterModifyPwdActivity.this,getString(ResourceUtil.getStringId(this, "quavedor_modify_pwd_fail")));
		
		}else if (statusCode == -2) {
			ToastUtil2.show(UserCenterModifyPwdActivity.this,getString(ResourceUtil.getStringId(this, "quavedor_http_param_error")));
		} else if (statusCode == -9) {
			ToastUtil2.show(UserCenterModifyPwdActivity.this,getString(ResourceUtil.getStringId(this, "quavedor_input_wrong_pwd")));
		}
	}

	// 转义单引号，使值可安全放入SQL字符串字面量
	private static String escapeSql(String value) {
		// Doubles each single quote so that the value cannot end the SQL literal early, for
		// example a'b becomes a''b. String.valueOf turns null into the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	protected ChangePwdPresenter createPresenter() {
		return new ChangePwdPresenter();	}

}
