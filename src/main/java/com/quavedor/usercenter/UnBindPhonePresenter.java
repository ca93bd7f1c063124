/*
 * Handles phone unbinding in two requests, one to get an SMS code and one to verify it.
 * onRequestResult maps "userExt/unPhone2" to the code callback and "userExt/unPhoneVerify" to the
 * unbind callback, and skips both when the view is detached.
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
import com.quavedor.util.ToastUtil2;

public class UnBindPhonePresenter extends BasePresenter2<UnBandPhoneView> {
    private LoginApi  userApi;
    public UnBindPhonePresenter() {
        userApi = new LoginApiImpl();
    }

    @Override
    protected void onRequestResult(String url, int code, String msg,String json) {
        if(url.equals("userExt/unPhone2")){
            if (getView() != null) {
                this.getView().receiveUserUnBandPhoneGetCode(code,msg);
            }
        }else if(url.equals("userExt/unPhoneVerify")){
            if (getView() != null) {
                this.getView().receiveUserUnBandPhone(code,msg);
            }
        }
    }

    public void userUnBandPhone(Context context, String token, String code) {
        //校验游戏配置
        if (!this.checkGameConfig(context)) {
            return;
        }
        // Only the code is checked: an empty code shows a toast, while the token is passed on as
        // given.
        if (TextUtils.isEmpty(code)) {
            String msg = context.getString(ResourceUtil.getStringId(context, "quavedor_band_need_code"));
            ToastUtil2.show(context, msg);
            return;
        }

        // Parameters are the token and then the code, sent unencoded.
        String params = RequestParamsUtil.getUnencodedParams(new String[] {token,code});

        this.requestWithLoading(this.userApi.userUnBandPhone(params),
                context.getString(ResourceUtil.getStringId(context, "quavedor_band_unphone")));
    }

    public void userUnBandPhoneGetCode(Context context, String token) {
        //校验游戏配置
        if (!this.checkGameConfig(context)) {
            return;
        }
        // An empty token returns silently, with no toast.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // The request sends the game ID, the channel ID and the token held in SDKSettings.
        String params = RequestParamsUtil.getUnencodedParams(new String[] {SDKSettings.gameId,SDKSettings.channelId,SDKSettings.token});

        this.requestWithLoading(this.userApi.userGetUnBandPhoneCode(params),
                context.getString(ResourceUtil.getStringId(context, "quavedor_get_phone_code")));
    }
}
