/*
 * Callbacks that deliver registration and random-account results with a status code, a message and
 * an extra string.
 */
package com.quavedor;

import com.quavedor.base.BaseView;

public interface RegisterView
  extends BaseView {
  void receiveUserRegist(int code, String msg, String extra);

  void receiveUserGetRandomRegistAccount(int code, String msg, String extra);
}
