/*
 * Presenter for password recovery and password change. Each public method checks the game config,
 * then validates its inputs in a fixed order, showing a toast and returning at the first failure.
 * Valid input is built into a JSON string with RequestParamsUtil and sent through
 * requestWithLoading with a loading message. Results return through onRequestResult, which routes
 * them by endpoint path to the attached AccountCallback view.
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

public class BindPasswordPresenter extends BasePresenter2<AccountCallback> {

	private LoginApi userApi;

	public BindPasswordPresenter() {
		userApi = new LoginApiImpl();
	}

	@Override
	protected void onRequestResult(String url, int code, String msg, String data) {
		// The url is matched exactly against the two endpoint paths and any other url is ignored.
		// A null view drops the result.
		if (url.equals("user/pwd_getback2")) {
			// 找回密码
			if (getView() != null) {
				getView().receiveUserFindPwd(code, msg);
			}
		} else if (url.equals("user/pwd_change")) {
			// 修改密码
			if (getView() != null) {
				getView().receiveUserModifyPwd(code, msg);
			}
		}
	}

	public void userFindPwd(Context context, String account, String mailOrPhone) {

		// The config check comes first, so nothing is validated or sent when it fails.
		if (!this.checkGameConfig(context)) {
			return;
		}

		if (account == null || "".equals(account)) {
			ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context,"quavedor_band_need_account")));
			return;
		}

		if (mailOrPhone == null || "".equals(mailOrPhone)) {
			ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context,"quavedor_input_mailorphone")));
			return;
		}

		String contactInfoType = "phone";
		if (mailOrPhone.contains("@")) {
			contactInfoType = "mail";
		}
		String[] infoTypes = { contactInfoType };

		// The game and channel ids go in the first array and the account and contact in the
		// second. The last argument is false here, while userModifyPwd passes true.
		String paramsJson = RequestParamsUtil.getRegisterAndLoginParams(
				new String[] { SDKSettings.gameId, SDKSettings.channelId },
				new String[] { account, mailOrPhone }, infoTypes, false);

		requestWithLoading(userApi.userFindPwd(paramsJson),context.getString(ResourceUtil.getStringId(context,"quavedor_find_pwd_ing")));
	}

	public void userModifyPwd(Context context, String account, String pwdOld, String pwdNew, String pwdNewRepeat) {

		if (!this.checkGameConfig(context)) {
			return;
		}

		if (TextUtils.isEmpty(account)) {
			ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context,"quavedor_band_need_account")));
			return;
		}
		if (TextUtils.isEmpty(pwdOld)) {
			ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context,"quavedor_modify_pwd_old_null")));
			return;
		}
		if (TextUtils.isEmpty(pwdNew)) {
			ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context,"quavedor_modify_pwd_new_null")));
			return;
		}
		// Only the new password has a length rule, from 6 to 15 characters inclusive. So "abcde"
		// (5) is rejected and a 15-character password passes.
		if (pwdNew.length() < 6 || pwdNew.length() > 15) {
			ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context,"quavedor_regist_pwd_error")));
			return;
		}
		if (TextUtils.isEmpty(pwdNewRepeat)) {
			ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context,"quavedor_modify_pwd_confirm_null")));
			return;
		}
		// The comparison uses equals, so it is case-sensitive.
		if (!pwdNewRepeat.equals(pwdNew)) {
			ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context,"quavedor_modify_pwd_confirm_err")));
			return;
		}

		String[] units = { account, pwdOld, pwdNew };

		// Unlike userFindPwd, no id array or type array is passed, and the flag is true.
		String paramsJson = RequestParamsUtil.getRegisterAndLoginParams(null, units, null, true);

		requestWithLoading(userApi.userModifyPwd(paramsJson), context.getString(ResourceUtil.getStringId(context,"quavedor_modify_pwd_ing")));
	}

}
