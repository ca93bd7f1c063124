/*
 * Checks account input on the device, builds request parameter strings from the entered values
 * plus SDKSettings globals, and sends them through a LoginApi while a loading message shows.
 * Replies come back through onRequestResult, which picks the LoginView callback by request path.
 * Every public method first needs checkGameConfig to pass, and every failed check shows a toast
 * and sends nothing. Phone registration uses three requests: get a code, verify it, then set the
 * password with a token taken from a JSON string.
 */
package com.quavedor;

import android.content.Context;
import android.text.TextUtils;

import com.quavedor.base.BasePresenter2;
import com.quavedor.login.LoginApi;
import com.quavedor.login.LoginApiImpl;
import com.quavedor.util.ResourceUtil;
import com.quavedor.util.RequestParamsUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.ToastUtil2;
import com.quavedor.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPresenter
  extends BasePresenter2<LoginView> {
  private LoginApi accountApi = new LoginApiImpl();

  /**
   * Matches the exact path string of the finished request, and a path not listed here is ignored.
   * Each branch checks getView(), so a reply that arrives after the view is gone is dropped.
   */
  @Override
  protected void onRequestResult(String path, int status, String msg, String response) {
    if (path.equals("user/get_pin2")) {
      if (getView() != null) {
        getView().receiveUserGetRegistCode(status, msg);
      }
    } else if (path.equals("user/verify_pin")) {
      if (getView() != null) {
        getView().receiveUserPhoneRegist(status, msg);
      }
    } else if (path.equals("user/phone_register")) {
      if (getView() != null) {
        getView().receiveUserPhoneSetPwd(status, msg);
      }
    } else if (path.equals("user/login") && 
      getView() != null) {
      getView().receiveUserLogin(status, msg);
    } 
  }

  public void userLogin(Context context, String username, String password) {
    if (!checkGameConfig(context)) {
      return;
    }

    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
      ToastUtil2.show(context, 
          context.getString(ResourceUtil.getStringId(context, "quavedor_account_pwd_login_null")));
      return;
    } 
    // Values go in by position, so reordering an array changes which value the builder sees in
    // each slot.
    String params = RequestParamsUtil.getRegisterAndLoginParams(null, new String[] { username, password }, new String[] { SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android", SDKSettings.version }, true);

    requestWithLoading(this.accountApi.userLogin(params), 
        context.getString(ResourceUtil.getStringId(context, "quavedor_login_ing")));
  }

  public void userGetRegistCode(Context context, String phoneNumber) {
    if (!checkGameConfig(context)) {
      return;
    }
    if (!Utils.isPhoneNumber(phoneNumber)) {
      ToastUtil2.show(context, 
          context.getString(ResourceUtil.getStringId(context, "quavedor_input_your_number")));
      return;
    } 
    // The action string "register" is sent with the phone number to ask for a registration code.
    String params = RequestParamsUtil.getRegisterAndLoginParams(new String[] { SDKSettings.gameId, 
          SDKSettings.channelId }, new String[] { phoneNumber }, new String[] { "register" }, false);

    requestWithLoading(this.accountApi.userGetRegistCode(params), 
        context.getString(ResourceUtil.getStringId(context, "quavedor_get_phone_code")));
  }

  public void userPhoneFinishRegist(Context context, String username, String password, String jsonString) {
    if (!checkGameConfig(context)) {
      return;
    }

    if (!Utils.isPhoneNumber(username)) {
      ToastUtil2.show(context, 
          context.getString(ResourceUtil.getStringId(context, "quavedor_phone_miss")));
      return;
    } 
    // Passwords must be 6 to 15 characters and pass Utils.isLetterOrDigit. For example, "abc12"
    // fails on length before that check runs.
    if (password == null || password.equals("") || password.length() < 6 || password.length() > 15 || 
      !Utils.isLetterOrDigit(password)) {
      ToastUtil2.show(context, 
          context.getString(ResourceUtil.getStringId(context, "quavedor_regist_pwd_error")));

      return;
    } 
    if (TextUtils.isEmpty(jsonString)) {
      ToastUtil2.show(context, 
          context.getString(ResourceUtil.getStringId(context, "quavedor_phone_miss_token")));
      return;
    } 
    String token = null;

    // A JSON string without a "token" key makes getString throw, so a missing key and malformed
    // JSON both end with the same toast and no request.
    try {
      JSONObject data = new JSONObject(jsonString);
      token = data.getString("token");
    } catch (JSONException e) {
      e.printStackTrace();
      ToastUtil2.show(context, 
          context.getString(ResourceUtil.getStringId(context, "quavedor_phone_miss_token")));
      return;
    } 

    String params = RequestParamsUtil.getPhoneRegistParams(new String[] { username, password }, new String[] { SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android", SDKSettings.version }, token, false);

    requestWithLoading(this.accountApi.userPhoneSetPwd(params), 
        context.getString(ResourceUtil.getStringId(context, "quavedor_init_regist_ing")));
  }

  public void userPhoneRegist(Context context, String phoneNumber, String code) {
    if (!checkGameConfig(context)) {
      return;
    }

    if (!Utils.isPhoneNumber(phoneNumber)) {
      // These two checks show fixed text instead of looking up a string resource like the other
      // methods.
      ToastUtil2.show(context, "请输入11位手机号码");
      return;
    } 
    // A code of only spaces, such as "   ", is rejected by the trim test.
    if (code.equals("") || code.trim().length() == 0) {
      ToastUtil2.show(context, "请输入验证码");
      return;
    } 
    // The verification request carries the phone number with the action "register" and the entered
    // code, with no game or device fields.
    String params = RequestParamsUtil.getRegisterAndLoginParams(null, new String[] { phoneNumber }, new String[] { "register", code }, false);

    requestWithLoading(this.accountApi.userPhoneRegist(params), 
        context.getString(ResourceUtil.getStringId(context, "quavedor_get_phone_code")));
  }
}
