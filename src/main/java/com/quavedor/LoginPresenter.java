/*
 * Validates login input, builds request parameters from SDKSettings and sends one of three
 * requests through LoginApiImpl with a loading message. The base class hands each response to
 * onRequestResult with its API path, which forwards it to the matching view method. userLogin ends
 * in receiveUserLogin, getVerifyCode in receiveVerifyCode, and mobileLogin in receiveMobileLogin.
 * Each public method returns without sending anything when checkGameConfig fails or the input
 * check fails.
 */
package com.quavedor;

import android.content.Context;
import android.text.TextUtils;

import com.quavedor.base.BasePresenter2;
import com.quavedor.login.LoginApiImpl;
import com.quavedor.util.RequestParamsUtil;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.Utils;

public class LoginPresenter extends BasePresenter2<LoginCallbackView> {
	private LoginApiImpl loginService = new LoginApiImpl();

	@Override
	protected void onRequestResult(String path, int code, String msg, String ext) {
		// Routing is by exact path string. A path matching none of the three is ignored.
		if (path.equals("user/login")) {
			if (getView() != null) {
				getView().receiveUserLogin(code, msg);
			}

		} else if (path.equals("user/phone_login_pin")) {
			getView().receiveVerifyCode(code, msg);

		} else if (path.equals("user/phone_login")) {
			getView().receiveMobileLogin(code, msg);

		}
	}

	public void getVerifyCode(Context context, String phone) {
		if (!checkGameConfig(context)) {
			return;
		}
		// The phone number is only checked for emptiness here; its format is checked only on
		// login.
		if (TextUtils.isEmpty(phone)) {
			ToastUtil2.show(context,
					context.getString(ResourceUtil.getStringId(context, "quavedor_account_pwd_login_null")));
			return;
		}
		// The values are positional for the builder: gameId, then channelId.
		String[] paramName = {SDKSettings.gameId, SDKSettings.channelId};
		String params = RequestParamsUtil.getMobileVerifyCodeParams(phone, paramName);
		requestWithLoading(loginService.userGetMobileLoginVerifyCode(params),
				context.getString(ResourceUtil.getStringId(context,
						"quavedor_get_phone_code")));
	}

	public void mobileLogin(Context context, String phone, String verifyCode) {
		if (!checkGameConfig(context)) {
			return;
		}
		// The format test is Utils.isPhoneNumber, while the toast asks for 11 digits.
		if (!Utils.isPhoneNumber(phone)) {
			ToastUtil2.show(context,"请输入11位手机号码");
			return;
		}
		// A code made only of spaces counts as empty.
		if (verifyCode.equals("") || verifyCode.trim().length() == 0) {
			ToastUtil2.show(context,"请输入验证码");
			return;
		}
		// Positional order: gameId, channelId, imei, system, version.
		String[] paramName = {SDKSettings.gameId, SDKSettings.channelId,SDKSettings.imei,SDKSettings.system,SDKSettings.version};
		String params = RequestParamsUtil.getMobileLoginParams(phone, paramName,verifyCode);
		requestWithLoading(loginService.userMobileLogin(params),
				context.getString(ResourceUtil.getStringId(context,
						"quavedor_get_phone_code")));
	}

	public void userLogin(Context context, String username, String password) {
		if (checkGameConfig(context)) {
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
				// Written to the global before the params are built. Any request built afterwards
				// that reads SDKSettings.imei, such as mobileLogin or the under-age report, uses
				// this value.
				SDKSettings.imei = Utils.getAndroidId(context);
				String params = RequestParamsUtil.getRegisterAndLoginParams(null, new String[]{username, password},
						new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei,
								"android", SDKSettings.version}, true);
					requestWithLoading(loginService.userLogin(params), context.getString(ResourceUtil.getStringId(context,
							"quavedor_login_ing")));
			} else {
				// Either field empty shows a toast and sends nothing.
				ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context,
						"quavedor_account_pwd_login_null")));
			}

		}
	}

}
