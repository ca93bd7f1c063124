package com.quavedor;

import com.quavedor.base.BaseView;

public interface LoginView extends BaseView {
  void receiveUserLogin(int paramInt, String paramString);

  void receiveUserGetRegistCode(int paramInt, String paramString);

  void receiveUserPhoneRegist(int paramInt, String paramString);

  void receiveUserPhoneSetPwd(int paramInt, String paramString);
}
