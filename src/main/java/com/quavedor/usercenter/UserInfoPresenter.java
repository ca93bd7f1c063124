/*
 * Fetches the signed-in user's extended info and forwards the userExt/info result to the view, if
 * one is attached. requestUserInfo does nothing when the game config check fails or the user id is
 * empty. The id only decides whether the call is made, because the request carries just
 * SDKSettings.token.
 */
package com.quavedor.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.quavedor.base.BasePresenter2;
import com.quavedor.login.LoginApi;
import com.quavedor.login.LoginApiImpl;
import com.quavedor.util.RequestParamsUtil;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;

public class UserInfoPresenter extends BasePresenter2<UserInfoView> {
    private LoginApi loginApi = new LoginApiImpl();

    @Override
    protected void onRequestResult(String requestCode, int code, String msg,String extra) {
        if (requestCode.equals("userExt/info")) {
            if (getView() != null){
                getView().receiveGetUserInfo(code, msg);
            }
        }
    }

    public void requestUserInfo(Context context, String userId) {
        // An empty user id returns silently, with no toast, unlike the other presenters' input
        // checks.
        if (!checkGameConfig(context) || TextUtils.isEmpty(userId)) {
            return;
        }
        // The token is passed without encoding and is the only request parameter.
        String params = RequestParamsUtil.getUnencodedParams(
                new String[]{SDKSettings.token});
        // The loading text reuses the quavedor_modify_pwd_ing string resource.
        requestWithLoading(this.loginApi.userGetUserInfo(params), context.getString(ResourceUtil.getStringId(context, "quavedor_modify_pwd_ing")));
    }

}
