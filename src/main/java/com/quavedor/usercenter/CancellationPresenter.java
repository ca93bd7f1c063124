/*
 * Sends the final account-close request: it builds URL-encoded parameters from SDK settings and
 * the entered credentials and appends an MD5 signature. The "user/close" response is routed to
 * CancellationConfirmView.
 */
package com.quavedor.usercenter;

import android.content.Context;

import com.dorrevik.util.ApkUtils;
import com.quavedor.base.BasePresenter2;
import com.quavedor.login.LoginApi;
import com.quavedor.login.LoginApiImpl;
import com.quavedor.util.RequestParamsUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.SHLog;

public class CancellationPresenter extends BasePresenter2<CancellationConfirmView> {
    private LoginApi userApi;
    public CancellationPresenter() {
        userApi = new LoginApiImpl();
    }

    @Override
    protected void onRequestResult(String url, int code, String msg,String json) {
        if(url.equals("user/close")){
            if (getView() != null) {
                this.getView().receiveUserCancellationConfirm(code,msg);
            }
        }
    }

    public void userCancellationConfirm(Context context, String account, String password) {
        //向服务器发送信息(请求注销)
        String sys_ver = SDKSettings.version;
        SHLog.i("---------package_code-" + SDKSettings.package_code + "---------game_code-" + SDKSettings.gameId + "-channel_code-" + SDKSettings.channelId + "-ifa-" + SDKSettings.imei + "-sys_ver-" + sys_ver);
        // Parameter order is game ID, channel ID, device ID, "android", SDK version, account,
        // password.
        String params = RequestParamsUtil.getURLEncoded(new String[]{SDKSettings.gameId, SDKSettings.channelId , SDKSettings.imei, "android", sys_ver,account,password});
        //参数后附加签名
        params = params + "," + ApkUtils.md5Text(params + "SIGN_SALT_PLACEHOLDER");
        // The loading text passed here is an empty string.
        this.requestWithLoading(this.userApi.userCancellation(params), "");
    }
}
