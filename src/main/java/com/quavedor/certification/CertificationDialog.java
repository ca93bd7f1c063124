/*
 * Phone verification dialog: the user types a phone number, asks the presenter for a code, then
 * submits number and code to be certified. convertDialog looks up the views and routes every
 * clickable one to onClick, which forwards requests to PhoneCertPresenter; the presenter answers
 * through receiveGetCertificationCode and receiveReqCertification. A 60-second CountDownTimer
 * locks the get-code label after a successful code request, and it is stopped on submit, switch,
 * cancel, close, success and any dismissal. The optional CertificationListener hears about success
 * or cancel, and is handed on to RealNameDialog when the user switches mode.
 */
package com.quavedor.certification;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavedor.DialogManager;
import com.quavedor.base.BaseDialogView;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.widget.ViewHolder;
import com.quavedor.util.widget.QuavedorColorButton;

/**
 * 手机认证页面
 *
 */
public class CertificationDialog extends BaseDialogView<PhoneCertView, PhoneCertPresenter> implements
		PhoneCertView, View.OnClickListener {

	/**
	 * The view references are static, so every instance of this dialog shares them; convertDialog
	 * assigns them, so setForceView, onClick and the receive callbacks must only run after it has.
	 */
	private static EditText etPhoneInput;
	private static EditText etCodeInput;
	private static TextView tvGetCode;
	private static TextView tvSwitchMode;
	private static QuavedorColorButton btUncer;
	private static QuavedorColorButton btCer;
	private static ImageView ivClose;
	/**
	 * Optional; each call on it is guarded by a null check, so leaving it unset only skips those
	 * callbacks.
	 */
	private CertificationListener certificationListener;

	// 60秒时间倒计时
	private long totalMillis = 60 * 1000; // 计时总时长60秒
	private long intervalMillis = 1 * 1000; // 隔多少毫秒执行一次onTick() --- 1秒
	/**
	 * Built once per dialog and restarted on each successful code request. With 60000 ms total and
	 * a 1000 ms tick, onTick shows the label text plus the whole seconds left: 42999 ms left gives
	 * 42999 / 1000 = 42, so the label ends in "42s".
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(totalMillis,
			intervalMillis) {
		@Override
		public void onTick(long millisUntilFinished) {
			try {
				if (tvGetCode != null) {
					tvGetCode
							.setText(getViewContext()
									.getString(
											ResourceUtil
													.getStringId(
															getViewContext(),
															"quavedor_get_code"))
									+ millisUntilFinished / 1000 + "s");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			// Re-enables the label and restores its plain text. cancelCountDown also calls this
			// directly, so it has to work even when the timer never started; it only touches
			// tvGetCode, which allows that.
			try {
				if (tvGetCode != null) {
					tvGetCode.setEnabled(true);
					tvGetCode.setText("");
					tvGetCode.setText(ResourceUtil.getStringId(getViewContext(),
							"quavedor_get_code"));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * 取消倒计时
	 */
	private void cancelCountDown() {
		// CountDownTimer.cancel() does not call onFinish, so onFinish is invoked first to
		// re-enable the get-code label at once instead of leaving it disabled with a stale
		// countdown.
		if (countDownTimer != null) {
			countDownTimer.onFinish();
			countDownTimer.cancel();
		}
	}

	@Override
	protected int getLayoutResId() {
		return ResourceUtil.getLayoutId(getViewContext(), "quavedor_certification_dialog");
	}

	public CertificationDialog(Context context) {
		super(context, ResourceUtil.getStyleId(context, "quavedor_dialog"));
	}

	/**
	 * 必须认证：不能关闭或暂不认证
	 */
	public void setForceView() {
		// Removes both exit controls and blocks back-key cancel, which leaves submitting or
		// switching mode as the only ways out in onClick.
		btUncer.setVisibility(View.GONE);
		ivClose.setVisibility(View.GONE);
		setCancelable(false);
	}

	public void setCertificationListener(CertificationListener listener) {
		this.certificationListener = listener;
	}

	@Override
	protected PhoneCertPresenter createPresenter() {
		return new PhoneCertPresenter();
	}

	@Override
	protected void convertDialog(ViewHolder holder) {
		if (!SDKSettings.isShowLogo) {
			holder.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
		}
		etPhoneInput = (EditText) holder.getView(ResourceUtil.getId(getViewContext(),
				"et_phone_input"));
		etCodeInput = (EditText) holder.getView(ResourceUtil.getId(getViewContext(),
				"et_code_input"));
		tvGetCode = (TextView) holder
				.getView(ResourceUtil.getId(getViewContext(), "tv_get_code"));
		tvSwitchMode = (TextView) holder.getView(ResourceUtil.getId(getViewContext(),
				"tv_switch_mode"));
		btUncer = (QuavedorColorButton) holder.getView(ResourceUtil.getId(getViewContext(), "bt_uncer"));
		btCer = (QuavedorColorButton) holder.getView(ResourceUtil.getId(getViewContext(), "bt_cer"));
		ivClose = (ImageView) holder.getView(ResourceUtil.getId(getViewContext(), "iv_close"));
		// setFlags replaces every paint flag, so anti-aliasing has to be in the same mask; without
		// it the underline flag alone would turn anti-aliasing off.
		tvSwitchMode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		tvSwitchMode.getPaint().setAntiAlias(true);

		tvGetCode.setOnClickListener(this);
		btUncer.setOnClickListener(this);
		btCer.setOnClickListener(this);
		tvSwitchMode.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		// 弹窗关闭（如返回键）时停止倒计时
		holder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				countDownTimer.cancel();
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Each branch resolves an id name through ResourceUtil and compares it with the clicked
		// view's id; the first match wins, and an unmatched view does nothing.
		if (view.getId() == ResourceUtil.getId(getViewContext(), "tv_get_code")) {
			// This only sends the request; the countdown starts later, in
			// receiveGetCertificationCode, and only on result 0, so a failed request leaves the
			// label enabled.
			presenter
					.getCertificationCode(getViewContext(),
							etPhoneInput.getEditableText().toString());
		} else if (view.getId() == ResourceUtil.getId(getViewContext(), "bt_cer")) {
			// 计时器停止
			cancelCountDown();
			// The raw text of both fields is sent with no check here, and the timer is reset
			// before the reply arrives.
			presenter.reqCertification(getViewContext(), etPhoneInput.getEditableText()
					.toString(), etCodeInput.getEditableText()
					.toString());

		} else if (view.getId() == ResourceUtil
				.getId(getViewContext(), "tv_switch_mode")) {
			// 计时器停止
			cancelCountDown();
			// The dialog is dismissed before RealNameDialog opens, and the same listener, null or
			// not, is handed over.
			dismissDiglogView();
			RealNameDialog realNameDialog =
					DialogManager.getInstance().startDialogView(getViewContext(),
							RealNameDialog.class);
			realNameDialog.setCertificationListener(certificationListener);
		} else if (view.getId() == ResourceUtil.getId(getViewContext(), "bt_uncer")) {
			// 计时器停止
			cancelCountDown();
			dismissDiglogView();
			if (certificationListener != null) {
				certificationListener.onCancelClick();
			}
		} else if (view.getId() == ResourceUtil.getId(getViewContext(), "iv_close")) {
			// 计时器停止
			cancelCountDown();
			// The close icon behaves exactly like the postpone button: reset the timer, dismiss,
			// then call onCancelClick.
			dismissDiglogView();
			if (certificationListener != null) {
				certificationListener.onCancelClick();
			}
		}
	}

	@Override
	public void receiveGetCertificationCode(int result, String errorMsg) {
		// Result 0 disables the label so it cannot be tapped again until onFinish, shows "60s"
		// until onTick overwrites it, and starts the timer. Codes -1, -7, -8 and -9 each show the
		// toast named in their branch; any other code does nothing, and errorMsg is never shown.
		if (result == 0) {
			tvGetCode.setEnabled(false);
			tvGetCode.setText("60s");

			countDownTimer.start();// 开始倒计时

		} else if (result == -1) {
			ToastUtil2.show(getViewContext(), getViewContext().getString(
					ResourceUtil.getStringId(getViewContext(),
							"quavedor_get_phone_code_fail")));
		} else if (result == -7) {			
			ToastUtil2.show(getViewContext(),getViewContext().getString(
					ResourceUtil.getStringId(getViewContext(),
					"quavedor_band_phone_hasband")));
		} else if (result == -8) {		
			ToastUtil2.show(getViewContext(), getViewContext().getString(
					ResourceUtil.getStringId(getViewContext(),
					"quavedor_band_account_hasband")));		
		} else if (result == -9) {		
			ToastUtil2.show(getViewContext(), getViewContext().getString(
					ResourceUtil.getStringId(getViewContext(),
							"quavedor_band_pwd_error")));	
		}
	}

	@Override
	public void receiveReqCertification(int result, String errorMsg) {
		// On success the timer is reset and dismissDiglogView is called before the toast and
		// onSuccess, so the listener runs after the close has been requested. Result -1 only shows
		// a toast and leaves the dialog open for another try; other codes do nothing.
		if (result == 0) {
			//认证成功，计时器停止
			cancelCountDown();
			dismissDiglogView();			
			ToastUtil2.show(
					getViewContext(),
					getViewContext().getString(
							ResourceUtil.getStringId(getViewContext(),
									"quavedor_id_certification_suc")));
			if (certificationListener != null) {
				certificationListener.onSuccess();
			}
		} else if (result == -1) {

			ToastUtil2
					.show(getViewContext(),
							getViewContext().getString(
									ResourceUtil.getStringId(
											getViewContext(),
											"quavedor_band_phone_fail")));
		}
	}
}
