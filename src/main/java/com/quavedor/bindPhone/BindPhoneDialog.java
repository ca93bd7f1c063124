package com.quavedor.bindPhone;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.quavedor.BindMobileDialog;
import com.quavedor.BindPhonePresenter;
import com.quavedor.util.ResourceUtil;

/**
 * 防沉迷要求的绑定手机对话框：即BindMobileDialog，账号密码已填好，关闭只关闭本框，绑定成功后回调
 */
public class BindPhoneDialog extends BindMobileDialog {
	private OnBindSuccessListener listener;

	public BindPhoneDialog(Activity activity, OnBindSuccessListener listener, String account, String password, String uid) {
		super(activity);
		this.listener = listener;
		((EditText) getDialogView().findViewById(ResourceUtil.getId(activity, "account"))).setText(account);
		((EditText) getDialogView().findViewById(ResourceUtil.getId(activity, "password"))).setText(password);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(getViewContext(), "close")) {
			dismissDiglogView();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void receiveUserBandPhone(int resultCode, String msg) {
		super.receiveUserBandPhone(resultCode, msg);
		if (resultCode == BindPhonePresenter.SUCCESS_RESULT && listener != null) {
			listener.onSuccess();
		}
	}
}
