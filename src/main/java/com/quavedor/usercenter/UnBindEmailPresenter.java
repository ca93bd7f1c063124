/*
 * Sends an unbind-email request for a token and forwards the "userExt/unMail" result to
 * UnBandEmailView. No request is sent, and no message is shown, when the game config check fails
 * or the token is empty.
 */
package com.quavedor.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.quavedor.base.BasePresenter2;
import com.quavedor.login.LoginApi;
import com.quavedor.login.LoginApiImpl;
import com.quavedor.util.RequestParamsUtil;
import com.quavedor.util.ResourceUtil;

public class UnBindEmailPresenter extends BasePresenter2<UnBandEmailView> {
    private LoginApi userApi;
    public UnBindEmailPresenter() {
        userApi = new LoginApiImpl();
    }

    @Override
    protected void onRequestResult(String url, int code, String msg,String json) {
        if(url.equals("userExt/unMail")){
            if (getView() != null) {
                this.getView().receiveUserUnBandEmail(code,msg);
            }
        }
    }

    public void userUnBandEmail(Context context, String token) {
        //校验游戏配置
        if (!this.checkGameConfig(context)) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // The token is the only parameter and is sent unencoded.
        String params = RequestParamsUtil.getUnencodedParams(new String[] {token});

        this.requestWithLoading(this.userApi.userUnBandEmail(params),
                context.getString(ResourceUtil.getStringId(context, "quavedor_sending_email_tip")));
    }
}
