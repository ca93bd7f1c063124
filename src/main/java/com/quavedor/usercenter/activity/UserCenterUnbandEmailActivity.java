/*
 * Confirms removal of the email bound to the current account. init shows the address and the
 * account name from SDKSettings, and the commit button sends the session token to
 * UnBindEmailPresenter. receiveUserUnBandEmail then either returns to the user center or shows the
 * server's text.
 */
package com.quavedor.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavedor.base.BaseActivity;
import com.quavedor.usercenter.UnBandEmailView;
import com.quavedor.usercenter.UnBindEmailPresenter;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.Utils;

/**
 * 解绑邮箱
 */
public class UserCenterUnbandEmailActivity extends BaseActivity<UnBandEmailView, UnBindEmailPresenter> implements UnBandEmailView,View.OnClickListener{
	private TextView mailView, accountNumberView, commitButton;
	
	@Override
	protected int getLayoutResId() {
		return ResourceUtil.getLayoutId(this, "quavedor_user_unbind_email");
	}

	@Override
	protected void init() {
		baseSetContentView(null);
		getRightButton().setVisibility(View.INVISIBLE);
		mailView = (TextView) findViewById(ResourceUtil.getId(this,"tv_unband_phone_number"));
		accountNumberView = (TextView) findViewById(ResourceUtil.getId(this, "tv_unband_account_number"));
		commitButton = (TextView) findViewById(ResourceUtil.getId(this,"usercenter_unband_email_commit"));
		mailView.setText(SDKSettings.mail);
		accountNumberView.setText(getString(ResourceUtil.getStringId(this, "quavedor_your_account_number")) + SDKSettings.uname);
		commitButton.setOnClickListener(this);
		getTitleView().setText(getString(ResourceUtil.getStringId(this, "quavedor_sure_unband_email")));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == ResourceUtil.getId(this, "ib_center_back")) {
			finish();
		} else if (id == ResourceUtil.getId(this, "usercenter_unband_email_commit")) {
			// Only the token is sent, and the address shown on screen is not part of the request.
			mPresenter.userUnBandEmail(UserCenterUnbandEmailActivity.this, SDKSettings.token);
		}
	}


	@Override
	public void receiveUserUnBandEmail(int statusCode, String content) {
		// A status of 0 shows a notice that the unbind email was sent and returns to an existing
		// UserCenterActivity with CLEAR_TOP. Any other status shows the content string from the
		// response as it is.
		if (statusCode == 0) {
			ToastUtil2.show(UserCenterUnbandEmailActivity.this,getString(ResourceUtil.getStringId(this, "quavedor_unbind_email_sent")));

			Bundle bundle = new Bundle();
			bundle.putString("status", "usercenter");
			Utils.startActivity(UserCenterUnbandEmailActivity.this, UserCenterActivity.class, bundle ,Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			ToastUtil2.show(UserCenterUnbandEmailActivity.this, content);
		}
	}

	@Override
	protected UnBindEmailPresenter createPresenter() {
		return new UnBindEmailPresenter();
	}
	
}
