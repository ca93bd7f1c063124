package com.quavedor.certification;

import android.content.Context;
import android.text.TextUtils;

import com.quavedor.base.BasePresenter2;
import com.quavedor.login.LoginApi;
import com.quavedor.login.LoginApiImpl;
import com.quavedor.util.RequestParamsUtil;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.ToastUtil2;

/**
 * 实名认证：手机号+验证码，或姓名+身份证号，认证当前登录的账号
 */
public class PhoneCertPresenter extends BasePresenter2<PhoneCertView> {
	private LoginApi loginModel = new LoginApiImpl();

	@Override
	protected void onRequestResult(String api, int code, String msg, String data) {
		if (getView() == null) {
			return;
		}
		if (api.equals("user/realname_pin")) {
			getView().receiveGetCertificationCode(code, msg);
		} else if (api.equals("user/realname_phone") || api.equals("user/realname_idcard")) {
			getView().receiveReqCertification(code, msg);
		}
	}

	public void getCertificationCode(Context mContext, String mobile) {
		if (checkGameConfig(mContext)) {
			if (TextUtils.isEmpty(mobile)) {
				ToastUtil2.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_band_need_phone")));
				return;
			}
			if (mobile.length() != 11) {
				ToastUtil2.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_input_right_pwd_tip")));
				return;
			}
			String param = RequestParamsUtil.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId}, new String[]{SDKSettings.token, mobile}, null, true);
			requestWithLoading(this.loginModel.userGetCertificationCode(param), mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_get_phone_code")));
		}
	}

	public void reqCertification(Context mContext, String mobile, String strCodeNumber) {
		if (checkGameConfig(mContext)) {
			if (TextUtils.isEmpty(mobile)) {
				ToastUtil2.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_band_need_phone")));
				return;
			}
			if (TextUtils.isEmpty(strCodeNumber)) {
				ToastUtil2.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_band_need_code")));
				return;
			}
			String param = RequestParamsUtil.getRegisterAndLoginParams(null, new String[]{SDKSettings.token, mobile, strCodeNumber}, null, true);
			requestWithLoading(this.loginModel.userCertification(param), mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_certification_ing")));
		}
	}

	public void reqIdCertification(Context mContext, String name, String idNumber) {
		if (checkGameConfig(mContext)) {
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
				ToastUtil2.show(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_id_need_name_number")));
				return;
			}
			String param = RequestParamsUtil.getRegisterAndLoginParams(null, new String[]{SDKSettings.token, name, idNumber}, null, true);
			requestWithLoading(this.loginModel.userIdCertification(param), mContext.getString(ResourceUtil.getStringId(mContext, "quavedor_certification_ing")));
		}
	}
}
