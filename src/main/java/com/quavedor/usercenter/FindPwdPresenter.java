/*
 * Sends the password recovery request for FindPwdDialog. userFindPwd checks the game config and
 * that both the account and the email-or-phone value are non-empty, showing a toast and returning
 * early otherwise. It then tags the contact as mail or phone and issues the request with a loading
 * message. onRequestResult forwards only the user/pwd_getback2 response, and only when a view is
 * attached.
 */
package com.quavedor.usercenter;

import android.content.Context;

import com.quavedor.base.BasePresenter2;
import com.quavedor.login.LoginApi;
import com.quavedor.login.LoginApiImpl;
import com.quavedor.util.RequestParamsUtil;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.ToastUtil2;

public class FindPwdPresenter extends BasePresenter2<FindPwdView> {
    private LoginApi loginApi = new LoginApiImpl();

    @Override
    protected void onRequestResult(String requestCode, int code, String msg,String extra) {
        // Responses to other request codes are ignored.
        if (requestCode.equals("user/pwd_getback2")) {
            if (getView() != null){
                getView().receiveUserFindPwd(code, msg);
            }
        }
    }

    public void userFindPwd(Context context, String username, String mailOrPhone) {
        if (!checkGameConfig(context)) {
            return;
        }
        // Only null and empty strings are rejected; a username made of spaces still passes.
        if (username == null || username.equals("")) {
            ToastUtil2.show(context
                    , context.getString(ResourceUtil.getStringId(context,
                            "quavedor_band_need_account")));
            return;
        }

        if (mailOrPhone==null || mailOrPhone.equals("")){
            ToastUtil2.show(context
                    , context.getString(ResourceUtil.getStringId(context,
                            "quavedor_input_mailorphone")));
            return;
        }
        String strType="phone";
        if (mailOrPhone.contains("@")){
            strType="mail";
        }
        // The game and channel ids go first, then the username and contact, then the type, with
        // the final flag false.
        String params = RequestParamsUtil.getRegisterAndLoginParams(
                new String[]{SDKSettings.gameId, SDKSettings.channelId},
                new String[]{username,mailOrPhone},
                new String[]{strType},
                false);
        // The loading text comes from quavedor_find_pwd_ing, and the result returns through
        // onRequestResult.
        requestWithLoading(this.loginApi.userFindPwd(params), context
                .getString(ResourceUtil.getStringId(context,
                        "quavedor_find_pwd_ing")));
    }
}
