/*
 * Sends a login request when the game config check passes and both username and password are
 * non-empty; otherwise it shows an empty-field toast. The request carries both credentials plus
 * game id, channel id, device id, platform and version, and a loading message is shown while it
 * runs. The result for user/login is forwarded to the attached view's receiveUserLogin.
 */
package com.quavedor.login;

import android.content.Context;
import android.text.TextUtils;

import com.quavedor.base.BasePresenter2;
import com.quavedor.util.RequestParamsUtil;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.Utils;

/**
 * @describe: 快捷登录
 */
public class QuickLoginPresenter extends BasePresenter2<QuickLoginView> {
    private LoginApi loginApi;

    public QuickLoginPresenter() {
        loginApi = new LoginApiImpl();
    }

    @Override
    protected void onRequestResult(String url, int code, String response, String json) {
        // Only user/login results are forwarded, and only while a view is attached. Any other
        // result is dropped.
        if (url.equals("user/login")) {
            if (getView() != null) {
                getView().receiveUserLogin(code, response);
            }
        }
    }

    public void userLogin(Context context, String userName, String pwd) {
        if (checkGameConfig(context)) {
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
                // The Android ID is stored globally as SDKSettings.imei before the params are
                // built, so the request includes it.
                SDKSettings.imei = Utils.getAndroidId(context);
                String params = RequestParamsUtil.getRegisterAndLoginParams(null, new String[]{userName, pwd}, new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android", SDKSettings.version}, true);
                requestWithLoading(loginApi.userLogin(params), context.getString(ResourceUtil.getStringId(context, "quavedor_login_ing")));
            } else {
                ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context, "quavedor_account_pwd_login_null")));
            }
        }
    }
}
