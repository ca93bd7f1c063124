package com.quavedor.bindPhone;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavedor.BindPhonePresenter;
import com.quavedor.PhoneBindCallback;
import com.quavedor.base.BaseDialogView;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.widget.ViewHolder;

/**
 * 防沉迷要求的绑定手机对话框：账号密码已填好，绑定成功后回调（同BindMobileDialog的绑定）
 */
public class BindPhoneDialog extends BaseDialogView<PhoneBindCallback, BindPhonePresenter> implements PhoneBindCallback, View.OnClickListener {
	private EditText accountInput;
	private EditText passwordInput;
	private EditText verifyCodeInput;
	private EditText mobileInput;
	private TextView getCodeButton;
	private OnBindSuccessListener listener;

	private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			try {
				if (getCodeButton != null) {
					getCodeButton.setText(millisUntilFinished / 1000 + "s");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			try {
				if (getCodeButton != null) {
					getCodeButton.setEnabled(true);
					getCodeButton.setText(ResourceUtil.getStringId(getViewContext(), "quavedor_get_code"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public BindPhoneDialog(Activity activity, OnBindSuccessListener listener, String account, String password, String uid) {
		super(activity, ResourceUtil.getStyleId(activity, "quavedor_dialog"));
		this.listener = listener;
		accountInput.setText(account);
		passwordInput.setText(password);
	}

	@Override
	protected BindPhonePresenter createPresenter() {
		return new BindPhonePresenter();
	}

	private void resetCountDown() {
		if (countDownTimer != null) {
			countDownTimer.onFinish();
			countDownTimer.cancel();
		}
	}

	@Override
	protected int getLayoutResId() {
		return ResourceUtil.getLayoutId(getViewContext(), "quavedor_bind_phone_dialog");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String mobile = mobileInput.getText().toString();
		String account = accountInput.getText().toString();
		String password = passwordInput.getText().toString();
		if (id == ResourceUtil.getId(getViewContext(), "confirm")) {
			presenter.userBandPhone(getViewContext(), account, password, mobile, verifyCodeInput.getText().toString());
		} else if (id == ResourceUtil.getId(getViewContext(), "get_verify_code")) {
			presenter.userBandPhoneGetCode(getViewContext(), account, password, mobile);
		} else if (id == ResourceUtil.getId(getViewContext(), "close")) {
			resetCountDown();
			dismissDiglogView();
		}
	}

	@Override
	public void receiveUserBandPhone(int resultCode, String msg) {
		if (resultCode == BindPhonePresenter.SUCCESS_RESULT) {
			ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_band_phone_success")));
			resetCountDown();
			dismissDiglogView();
			if (listener != null) {
				listener.onSuccess();
			}
		} else if (resultCode == BindPhonePresenter.FAIL_RESULT) {
			ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_band_phone_fail")));
		}
	}

	@Override
	public void receiveUserBandPhoneGetCode(int resultCode, String msg) {
		if (resultCode == BindPhonePresenter.SUCCESS_RESULT) {
			getCodeButton.setEnabled(false);
			getCodeButton.setText("60s");
			countDownTimer.start();
		} else if (resultCode == BindPhonePresenter.FAIL_RESULT) {
			ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_get_phone_code_fail")));
		} else if (resultCode == BindPhonePresenter.HAS_BAND_PHONE) {
			ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_band_phone_hasband")));
		} else if (resultCode == BindPhonePresenter.HAS_BAND_ACCOUNT) {
			ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_band_account_hasband")));
		} else if (resultCode == BindPhonePresenter.ACCOUNT_ERROR) {
			ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "quavedor_band_pwd_error")));
		}
	}

	@Override
	protected void convertDialog(ViewHolder vh) {
		accountInput = (EditText) vh.getView(ResourceUtil.getId(getViewContext(), "account"));
		passwordInput = (EditText) vh.getView(ResourceUtil.getId(getViewContext(), "password"));
		verifyCodeInput = (EditText) vh.getView(ResourceUtil.getId(getViewContext(), "verify_code"));
		getCodeButton = (TextView) vh.getView(ResourceUtil.getId(getViewContext(), "get_verify_code"));
		mobileInput = (EditText) vh.getView(ResourceUtil.getId(getViewContext(), "mobile"));
		Button confirmButton = (Button) vh.getView(ResourceUtil.getId(getViewContext(), "confirm"));
		ImageButton closeButton = (ImageButton) vh.getView(ResourceUtil.getId(getViewContext(), "close"));
		closeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		setCancelable(false);
	}
}
