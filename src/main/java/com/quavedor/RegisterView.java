package com.quavedor;

import com.quavedor.base.BaseView;

public interface RegisterView
  extends BaseView {
  void receiveUserRegist(int paramInt, String paramString1, String paramString2);

  void receiveUserGetRandomRegistAccount(int paramInt, String paramString1, String paramString2);
}
