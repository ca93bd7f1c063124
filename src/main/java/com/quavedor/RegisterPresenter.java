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
import com.quavedor.util.Utils;

/**
 * 账号注册：获取随机账号、注册账号
 */
public class RegisterPresenter extends BasePresenter2<RegisterView> {
	private LoginApi loginApi = new LoginApiImpl();

	@Override
	protected void onRequestResult(String path, int code, String msg, String extra) {
		// The view may be detached by the time a response arrives; the result is then dropped.
		if (getView() == null) {
			return;
		}
		// Paths must match those requested through LoginApi, or the result reaches no callback.
		if (path.equals("user/register")) {
			getView().receiveUserRegist(code, msg, extra);
		} else if (path.equals("user/random_account")) {
			getView().receiveUserGetRandomRegistAccount(code, msg, extra);
		}
	}

	public void userGetRandomRegistAccount(Context context) {
		// When the game config check fails, no request is sent and nothing is called back.
		if (checkGameConfig(context)) {
			String params = RequestParamsUtil.getURLEncoded(new String[]{SDKSettings.gameId, SDKSettings.channelId});
			request(loginApi.userGetRandomRegistAccount(params));
		}
	}

	public void userRegist(Context context, String username, String password) {
		if (!checkGameConfig(context)) {
			return;
		}
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context, "quavedor_account_pwd_login_null")));
			return;
		}
		// Password must be 6 to 15 characters and pass Utils.isLetterOrDigit. Username is only
		// checked for emptiness.
		if (password.length() < 6 || password.length() > 15 || !Utils.isLetterOrDigit(password)) {
			ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context, "quavedor_regist_pwd_error")));
			return;
		}
		// Set before the params are built, since the device id is one of them.
		SDKSettings.imei = Utils.getAndroidId(context);
		String params = RequestParamsUtil.getRegisterAndLoginParams(null, new String[]{username, password},
				new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android", SDKSettings.version}, true);
		requestWithLoading(loginApi.userRegist(params), context.getString(ResourceUtil.getStringId(context, "quavedor_init_regist_ing")));
	}
}
