/*
 * Validates a password change field by field, shows a toast for the first failing check and stops
 * there, then sends account, old and new passwords through LoginApiImpl with a loading message.
 * Only results for "user/pwd_change" are forwarded to the attached view's receiveUserModifyPwd.
 */
package com.quavedor.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.quavedor.base.BasePresenter2;
import com.quavedor.login.LoginApi;
import com.quavedor.login.LoginApiImpl;
import com.quavedor.util.RequestParamsUtil;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.ToastUtil2;

public class ChangePwdPresenter extends BasePresenter2<ModifyPwdView> {

    private LoginApi userService;

    {
        userService = new LoginApiImpl();
    }

    @Override
    protected void onRequestResult(String method, int state, String msg,
                                   String data) {
        // The view may be detached before the response arrives, so the result is dropped when
        // getView() is null.
        if (method.equals("user/pwd_change") && getView() != null) {
            getView().receiveUserModifyPwd(state, msg);
        }
    }

    public void userModifyPwd(Context context, String account, String oldPwd, String newPwd,
                              String confirmNewPwd) {
        // checkGameConfig comes from the base presenter; when it returns false, nothing is
        // validated or sent here.
        if (checkGameConfig(context)) {
            if (TextUtils.isEmpty(account)) {
                ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context, "quavedor_band_need_account")));
                return;
            }
            if (TextUtils.isEmpty(oldPwd)) {
                ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context, "quavedor_modify_pwd_old_null")));
                return;
            }
            if (TextUtils.isEmpty(newPwd)) {

                ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context, "quavedor_modify_pwd_new_null")));
                return;
            }
            // Length is counted in chars, and 6 to 15 inclusive passes: a 5-char "abcde" and any
            // 16-char password are rejected.
            if (newPwd.length() < 6 || newPwd.length() > 15) {

                ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context, "quavedor_regist_pwd_error")));
                return;
            }
            if (TextUtils.isEmpty(confirmNewPwd)) {
                ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context, "quavedor_modify_pwd_confirm_null")));
                return;
            }
            // The comparison is exact, so case and whitespace must match.
            if (!confirmNewPwd.equals(newPwd)) {
                ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context, "quavedor_modify_pwd_confirm_err")));
                return;
            }
            // The confirmation is not sent; the three values go in the order account, old, new,
            // with the last flag true.
            String params = RequestParamsUtil.getRegisterAndLoginParams(null, new String[]{
                    account, oldPwd, newPwd}, null, true);
            requestWithLoading(userService.userModifyPwd(params),
                    context.getString(ResourceUtil.getStringId(context, "quavedor_modify_pwd_ing")));
        }
    }
}
