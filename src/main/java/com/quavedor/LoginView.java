/*
 * Callbacks that deliver login and phone registration results as a status code and a message.
 */
package com.quavedor;

import com.quavedor.base.BaseView;

public interface LoginView extends BaseView {
  void receiveUserLogin(int code, String msg);

  void receiveUserGetRegistCode(int code, String msg);

  void receiveUserPhoneRegist(int code, String msg);

  void receiveUserPhoneSetPwd(int code, String msg);
}
