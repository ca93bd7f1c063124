/*
 * Validates phone-binding form input, sends the two binding requests and hands each server reply
 * back to a PhoneBindCallback view. userBandPhoneGetCode runs first to request an SMS code, and
 * userBandPhone then submits that code. Each validation failure shows a toast and returns without
 * sending anything. Replies reach onRequestResult, which routes them to the view by api path.
 */
package com.quavedor;

import android.content.Context;
import android.text.TextUtils;

import com.quavedor.base.BasePresenter2;
import com.quavedor.login.LoginApi;
import com.quavedor.login.LoginApiImpl;
import com.quavedor.util.RequestParamsUtil;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.ToastUtil2;

public class BindPhonePresenter extends BasePresenter2<PhoneBindCallback> {
	public static final int SUCCESS_RESULT = 0;
	public static final int FAIL_RESULT = -1;
	public static final int BANDED_RESULT = 2;
	public static final int HAS_BAND_PHONE = -7;
	public static final int HAS_BAND_ACCOUNT = -8;
	public static final int ACCOUNT_ERROR = -9;
	/**
	 * Request factory shared by both steps; each call builds the request that requestWithLoading
	 * sends.
	 */
	private LoginApi loginModel = new LoginApiImpl();

	@Override
	protected void onRequestResult(String api, int httpCode, String msg, String data) {
		if (api.equals("user/phone_bind2")) {
			if (getView() != null) {
				getView().receiveUserBandPhoneGetCode(httpCode, msg);
			}
		} else if ((api.equals("user/phone_bind_verify")) &&
				(getView() != null)) {
			getView().receiveUserBandPhone(httpCode, msg);
		}
	}

	public void userBandPhone(Context mContext, String strAccount, String pwd, String mobile, String strCodeNumber) {
		// Checks run in form order and stop at the first failure, so the user sees one toast at a
		// time. The password must be present, but only the account, mobile and code go into the
		// request.
		if (checkGameConfig(mContext)) {
			if (TextUtils.isEmpty(strAccount)) {
				ToastUtil2.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_band_need_account")));
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				ToastUtil2.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_band_need_pwd")));
				return;
			}
			if (TextUtils.isEmpty(mobile)) {
				ToastUtil2.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_band_need_phone")));
				return;
			}
			// Only the length is checked, so any 11-character string passes, digits or not.
			if (mobile.length() != 11) {
				ToastUtil2.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_input_right_pwd_tip")));
				return;
			}
			if (TextUtils.isEmpty(strCodeNumber)) {
				ToastUtil2.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_band_need_code")));
				return;
			}
			String param = RequestParamsUtil.getRegisterAndLoginParams(null, new String[]{strAccount, mobile, strCodeNumber}, null, true);
			requestWithLoading(this.loginModel.userBandPhone(param), mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_band_phone")));
		}
	}

	public void userBandPhoneGetCode(Context mContext, String strAccount, String pwd, String mobile) {
		// Unlike userBandPhone, this step also bounds the password and sends it, together with the
		// game and channel ids from SDKSettings.
		if (checkGameConfig(mContext)) {
			if (TextUtils.isEmpty(strAccount)) {
				ToastUtil2.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_band_need_account")));
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				ToastUtil2.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_band_need_pwd")));
				return;
			}
			// Accepts 6 to 15 characters inclusive: a 5-character password is rejected and a
			// 15-character one passes.
			if ((pwd.length() < 6) || (pwd.length() > 15)) {
				ToastUtil2.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_regist_pwd_error")));
				return;
			}
			if (TextUtils.isEmpty(mobile)) {
				ToastUtil2.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_band_need_phone")));
				return;
			}
			if (mobile.length() != 11) {
				ToastUtil2.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_input_right_pwd_tip")));
				return;
			}
			String param = RequestParamsUtil.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId}, new String[]{strAccount, pwd, mobile}, null, true);
			requestWithLoading(this.loginModel.userBandPhoneGetCode(param), mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_get_phone_code")));
		}
	}
}
