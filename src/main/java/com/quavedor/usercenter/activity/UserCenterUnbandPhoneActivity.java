/*
 * Unbinds the phone number from the current account in two steps. The get-code button asks
 * UnBindPhonePresenter to send a verification code, and the commit button sends the token and the
 * typed code. A successful code request disables the button and starts a 60-second CountDownTimer
 * that rewrites the button label each second and enables the button again at the end. On submit
 * and in onDestroy the timer is cancelled, and its finish handler is first called directly so that
 * the button is restored.
 */
package com.quavedor.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavedor.base.BaseActivity;
import com.quavedor.usercenter.UnBandPhoneView;
import com.quavedor.usercenter.UnBindPhonePresenter;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.Utils;

/**
 * 解绑手机
 */
public class UserCenterUnbandPhoneActivity extends BaseActivity<UnBandPhoneView, UnBindPhonePresenter> implements UnBandPhoneView,View.OnClickListener{
	private TextView phoneView, accountNumberView, getCodeButton,commitButton;
	private EditText codeInput;
	/**
	 * The timer runs for 60000 ms and ticks every 1000 ms. Both fields are declared above
	 * countDownTimer, so field initialization sets them before the timer is built with them.
	 */
	private long millisInFuture = 60 * 1000;
	private long countDownInterval = 1 * 1000;
	
	@Override
	protected int getLayoutResId() {
		return ResourceUtil.getLayoutId(this, "quavedor_user_unbind_phone");
	}

	@Override
	protected void init() {
		getRightButton().setVisibility(View.INVISIBLE);
		getTitleView().setText(getString(ResourceUtil.getStringId(this, "quavedor_sure_unband_phone")));
		baseSetContentView(null);
		phoneView = (TextView) findViewById(ResourceUtil.getId(this,"tv_unband_phone_number"));
		accountNumberView = (TextView) findViewById(ResourceUtil.getId(this, "tv_unband_account_number"));
		getCodeButton = (TextView) findViewById(ResourceUtil.getId(this, "tv_unband_get_code"));
		codeInput = (EditText) findViewById(ResourceUtil.getId(this, "et_unband_code_input"));
		commitButton = (TextView) findViewById(ResourceUtil.getId(this,"usercenter_unband_commit"));
		commitButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		phoneView.setText(SDKSettings.phone);
		accountNumberView.setText(SDKSettings.uname);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == ResourceUtil.getId(this, "ib_center_back")) {
			finish();
		} else if (id == ResourceUtil.getId(this, "tv_unband_get_code")) {
			mPresenter.userUnBandPhoneGetCode(UserCenterUnbandPhoneActivity.this, SDKSettings.token);
		} else if (id == ResourceUtil.getId(this, "usercenter_unband_commit")) {
			//关掉定时器
			if(countDownTimer != null){
				countDownTimer.onFinish();
				countDownTimer.cancel();
			}
			mPresenter.userUnBandPhone(UserCenterUnbandPhoneActivity.this, SDKSettings.token, codeInput.getEditableText().toString());
		}
	}

	@Override
	protected void onDestroy() {
		if(countDownTimer != null){
			countDownTimer.onFinish();
			countDownTimer.cancel();
		}
		super.onDestroy();
	}


	@Override
	public void receiveUserUnBandPhone(int statusCode, String content) {
		// A status of 0 returns to an existing UserCenterActivity. -2, -1 and -11 have their own
		// messages, and every other code is reported as a request time-out.
		if (statusCode == 0) {
			ToastUtil2.show(UserCenterUnbandPhoneActivity.this,getString(ResourceUtil.getStringId(this, "quavedor_unband_success_tip")));

			Bundle bundle = new Bundle();
			bundle.putString("status", "usercenter");
			Utils.startActivity(UserCenterUnbandPhoneActivity.this, UserCenterActivity.class, bundle ,Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		} else if (statusCode == -2) {
			ToastUtil2.show(UserCenterUnbandPhoneActivity.this,getString(ResourceUtil.getStringId(this, "quavedor_find_pwd_param_error")));
		
		} else if (statusCode == -1) {
			ToastUtil2.show(UserCenterUnbandPhoneActivity.this,getString(ResourceUtil.getStringId(this, "quavedor_your_send_code_error")));
		
		}else if(statusCode == -11){
		    ToastUtil2.show(UserCenterUnbandPhoneActivity.this,getString(ResourceUtil.getStringId(this, "quavedor_your_account_unbind_phone")));
		}else{
			ToastUtil2.show(UserCenterUnbandPhoneActivity.this,getString(ResourceUtil.getStringId(this, "quavedor_request_time_out_tip")));
		}
	}

	@Override
	public void receiveUserUnBandPhoneGetCode(int statusCode, String content) {
		// The label is set to 60s right away so the button shows the count before the first tick
		// arrives. -2, -1 and -11 show messages, and any other code shows nothing.
		if (statusCode == 0) {
			getCodeButton.setEnabled(false);
			getCodeButton.setText("60s");
			countDownTimer.start();
		
		} else if (statusCode == -2) {
			ToastUtil2.show(UserCenterUnbandPhoneActivity.this,getString(ResourceUtil.getStringId(this, "quavedor_find_pwd_param_error")));
		} else if (statusCode == -1) {
			ToastUtil2.show(UserCenterUnbandPhoneActivity.this,getString(ResourceUtil.getStringId(this, "quavedor_your_send_code_error")));
		}else if(statusCode == -11){
			ToastUtil2.show(UserCenterUnbandPhoneActivity.this,getString(ResourceUtil.getStringId(this, "quavedor_your_account_unbind_phone")));
		}
	}

	@Override
	protected UnBindPhonePresenter createPresenter() {
		return new UnBindPhonePresenter();	}
	
	/**
	 * Created along with the activity and never reassigned in this class, so the null checks
	 * around it always pass once the activity exists.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(millisInFuture,
			countDownInterval) {
		@Override
		public void onFinish() {
			try{
				if (getCodeButton != null) {
					getCodeButton.setEnabled(true);
					// setText(int) looks the id up as a string resource, which restores the plain
					// get-code label.
					getCodeButton.setText(ResourceUtil.getStringId(UserCenterUnbandPhoneActivity.this, "quavedor_get_code"));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			try{
				// Shows the prefix plus the whole seconds left. Integer division truncates, so
				// 45300 ms remaining reads as 45s.
				if (getCodeButton != null)
					getCodeButton.setText(getString(ResourceUtil.getStringId(UserCenterUnbandPhoneActivity.this, "quavedor_get_code_time"))
							+ millisUntilFinished / 1000 + "s");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
}
