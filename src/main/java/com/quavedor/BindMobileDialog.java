/*
 * A dialog for binding a phone number to an account. convertDialog looks up the inputs and buttons
 * by resource name, registers this dialog as their click listener, and builds a single tab. Clicks
 * on confirm or get-code read the field texts and pass them to BindPhonePresenter, which reports
 * back through receiveUserBandPhone and receiveUserBandPhoneGetCode. A successful code request
 * disables the get-code button and starts a 60-second countdown, and resetCountDown restores the
 * button. Closing opens PwdManageDialog through DialogManager before dismissing this dialog.
 */
package com.quavedor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quavedor.base.BaseDialogView;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.widget.ViewHolder;

/**
 * 绑定手机号对话框
 */
public class BindMobileDialog extends BaseDialogView<PhoneBindCallback, BindPhonePresenter> implements PhoneBindCallback, View.OnClickListener {
	/**
	 * 用户名
	 */
	private EditText accountInput;
	/**
	 * 密码
	 */
	private EditText passwordInput;
	/**
	 * 验证码
	 */
	private EditText verifyCodeInput;
	/**
	 * 手机号
	 */
	private EditText mobileInput;
	/**
	 * 获取验证码
	 */
	private TextView getCodeButton;
	/**
	 * 确认
	 */
	private Button confirmButton;

	private TabHost tabHost;

	private ImageButton closeButton;
	private static final String TAB_ONE = "tab1";

	/**
	 * Runs for 60000 ms with a tick every 1000 ms, and each tick shows the whole seconds left. For
	 * example, 42500 ms shows "42s".
	 */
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
					// The button is enabled again and gets back its label from the string
					// resources.
					getCodeButton.setText(ResourceUtil.getStringId(getViewContext(), "quavedor_get_code"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public BindMobileDialog(Context context) {
		super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
	}

	@Override
	protected BindPhonePresenter createPresenter() {
		return new BindPhonePresenter();
	}

	/**
	 * onFinish is called directly so that the button is re-enabled and relabelled at once, because
	 * CountDownTimer.cancel stops the ticks without calling onFinish.
	 */
	private void resetCountDown() {
		if (countDownTimer != null) {
			countDownTimer.onFinish();
			countDownTimer.cancel();
		}
	}

	@Override
	protected int getLayoutResId() {

		return ResourceUtil.getLayoutId(getViewContext(),"quavedor_new_bind_mobile_view");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are looked up by resource name on every click, so the layout must define "confirm",
		// "get_verify_code" and "close".
		if (id == ResourceUtil.getId(getViewContext(), "confirm")) {
			// 绑定手机号按钮监听
			String mobile = mobileInput.getText().toString();
			String account = accountInput.getText().toString();
			String password = passwordInput.getText().toString();
			String verifyCode = verifyCodeInput.getText().toString();
			// The field texts go to the presenter as they are, which includes empty strings.
			presenter.userBandPhone(getViewContext(), account, password,mobile, verifyCode);
		} else if (id == ResourceUtil.getId(getViewContext(),
				"get_verify_code")) {
			// 获取验证码监听
			String mobile = mobileInput.getText().toString();
			String account = accountInput.getText().toString();
			String password = passwordInput.getText().toString();
			// A code request sends the account and password along with the mobile number.
			presenter.userBandPhoneGetCode(getViewContext(),  account, password,mobile);
		} else if (id == ResourceUtil.getId(getViewContext(),
				"close")) {
			//关闭按钮关闭对话框并且启动账号切换对话框
			resetCountDown();
			// The countdown is reset before the dialog goes, so its ticks and onFinish stop
			// touching this view.
			DialogManager.getInstance().startDialogView(getViewContext(), PwdManageDialog.class);
			dismissDiglogView();
		}
	}

	@Override
	public void receiveUserBandPhone(int resultCode, String msg) {
		// 绑定手机号返回信息回调
		if (resultCode == presenter.SUCCESS_RESULT){
			ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"quavedor_band_phone_success")));
			resetCountDown();
			dismissDiglogView();
		} else if (resultCode == presenter.FAIL_RESULT){
			ToastUtil2.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"quavedor_band_phone_fail")));
		} else if (resultCode == presenter.BANDED_RESULT){
			//手机号已绑定，不做处理
		}
	}

	@Override
	public void receiveUserBandPhoneGetCode(int resultCode, String msg) {
		// 获取验证码返回信息回调
		if (resultCode == presenter.SUCCESS_RESULT) {
			// On success the button is locked and shows "60s" at once, and the timer's ticks then
			// replace that text. Each other listed code shows its own toast, and codes that match
			// none of them do nothing.
			getCodeButton.setEnabled(false);
			getCodeButton.setText("60s");
			countDownTimer.start();
		} else if (resultCode == presenter.FAIL_RESULT) {
			ToastUtil2.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"quavedor_get_phone_code_fail")));
		} else if (resultCode == presenter.HAS_BAND_PHONE) {
			ToastUtil2.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"quavedor_band_phone_hasband")));
		} else if (resultCode == presenter.HAS_BAND_ACCOUNT) {
			ToastUtil2.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"quavedor_band_account_hasband")));
		} else if (resultCode == presenter.ACCOUNT_ERROR) {
			ToastUtil2.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"quavedor_band_pwd_error")));
		}
	}

	private void initTabHost(ViewHolder vh) {
		// The view context is cast to Activity to get its inflater, so the dialog must be built
		// with an Activity context, or a ClassCastException follows.
		LayoutInflater inflator = ((Activity) getViewContext()).getLayoutInflater();
		tabHost = vh.getView(android.R.id.tabhost);
		// setup() must run before addTab when the TabHost is found in a layout and not hosted by a
		// TabActivity.
		tabHost.setup();
		View tabLayout1 = inflator.inflate(ResourceUtil.getLayoutId(getViewContext(),"quavedor_tabhost_tab_layout"), null);

		TextView title1 = (TextView) tabLayout1.findViewById(ResourceUtil.getId(getViewContext(),"title"));
		title1.setText("绑定手机");

		// The indicator is the inflated custom tab view, and the content is the layout's view with
		// id "tab1".
		tabHost.addTab(tabHost.newTabSpec(TAB_ONE).setIndicator(tabLayout1).setContent(ResourceUtil.getId(getViewContext(),"tab1")));
		selectTab(0);
	}

	@Override
	protected void convertDialog(ViewHolder vh) {

		accountInput = vh.getView(ResourceUtil.getId(getViewContext(),"account"));
		passwordInput = vh.getView(ResourceUtil.getId(getViewContext(),"password"));
		verifyCodeInput = vh.getView(ResourceUtil.getId(getViewContext(),"verify_code"));
		confirmButton = vh.getView(ResourceUtil.getId(getViewContext(),"confirm"));
		getCodeButton = vh.getView(ResourceUtil.getId(getViewContext(),"get_verify_code"));
		mobileInput = vh.getView(ResourceUtil.getId(getViewContext(),"mobile"));
		closeButton = vh.getView(ResourceUtil.getId(getViewContext(),"close"));
		closeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		setCancelable(false);
		// initTabHost runs after the fields are bound, and it needs vh to contain
		// android.R.id.tabhost.
		initTabHost(vh);
	}

	/**
	 * Each tab indicator must contain "underline" and "title" views. The tab at currentIndex gets
	 * a visible underline and the first colour, and every other tab gets an invisible underline
	 * and the second colour.
	 */
	private void selectTab(int currentIndex) {

		TabWidget tabWidget = tabHost.getTabWidget();
		int count = tabWidget.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = tabWidget.getChildAt(i);
			ImageView underLine = (ImageView) view.findViewById(ResourceUtil.getId(getViewContext(),"underline"));
			underLine.setVisibility(currentIndex == i ? View.VISIBLE : View.INVISIBLE);

			TextView title = (TextView) view.findViewById(ResourceUtil.getId(getViewContext(),"title"));
			title.setTextColor(Color.parseColor(currentIndex == i ? "#222222": "#868686"));
		}
	}

}
