/*
 * Validates an email-bind request, sends it through LoginApiImpl with a loading message, and
 * forwards only the "user/mail_bind" result to the attached view's receiveUserBandEmail.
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

public class BandEmailPresenter extends BasePresenter2<BandEmailView> {

  private LoginApi userService;

  {
    userService = new LoginApiImpl();
  }

  @Override
  protected void onRequestResult(String method, int state, String msg,
                                 String data) {
    // The view may be detached by the time the response arrives, so the result is dropped when
    // getView() is null.
    if (method.equals("user/mail_bind") && getView() != null) {
      getView().receiveUserBandEmail(state, msg);
    }
  }

  public void userBandEmail(final Context context, String account, String pwd, String email) {
    if (checkGameConfig(context)) {
      // Only password and email are checked here; an empty account is still sent.
      if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(email)) {

        ToastUtil2.show(context, context.getString(ResourceUtil.getStringId(context, "quavedor_account_pwd_email_null")));
        return;
      }
      // The values go in the order account, password, email; the final flag is false, whereas the
      // password-change presenter passes true.
      String params = RequestParamsUtil.getRegisterAndLoginParams(null, new String[]{account, pwd, email},
          null, false);
      requestWithLoading(userService.userBandEmail(params),
          context.getString(ResourceUtil.getStringId(context, "quavedor_binding_email")));
    }
  }
}
