/*
 * Checks an account's username and password before cancellation by sending a login request and
 * handing the result code and message to the attached view. userCancellation checks the game
 * config and that both inputs are non-empty, showing a toast and returning early when a check
 * fails, then builds the parameters and issues the request. When the base class calls
 * onRequestResult, only the user/login response is forwarded to the view.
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
import com.quavedor.util.Utils;

public class CancellationAccountCheckPresenter extends BasePresenter2<CancellationAccountCheckView>{
    private LoginApi loginApi = new LoginApiImpl();

    @Override
    protected void onRequestResult(String requestCode, int code, String msg,String extra) {
        // Filters on the request code, so responses to any other request are ignored by this
        // presenter.
        if (requestCode.equals("user/login")) {
            // The view may be detached when the response arrives; the result is dropped in that
            // case.
            if (getView() != null){
                getView().receiveUserCancellationAccountCheck(code, msg);
            }
        }
    }

    /**
     * 申请注销
     */
    public void userCancellation(Context context, String username, String pwd) {
        if (!checkGameConfig(context)) {
            return;
        }
        if (TextUtils.isEmpty(username)) {
            ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context, "quavedor_cancellation_error_text_account_empty")));
            return;
        }

        if (TextUtils.isEmpty(pwd)){
            ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context, "quavedor_cancellation_error_text_password_empty")));
            return;
        }

        // Refreshes the shared SDKSettings.imei with the Android ID before it is read into the
        // parameters below.
        SDKSettings.imei = Utils.getAndroidId(context);
        // The username and password form the second group and the game, channel, device and
        // version fields form the third; the first group is null and the final flag is true.
        String params = RequestParamsUtil.getRegisterAndLoginParams(null,
                new String[]{username,pwd},
                new String[]{SDKSettings.gameId, SDKSettings.channelId,SDKSettings.imei, "android",SDKSettings.version},
                true);

        // The loading text is empty; the outcome comes back through onRequestResult under the
        // user/login code.
        requestWithLoading(loginApi.userLogin(params),"");
    }
}
