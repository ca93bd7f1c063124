package com.quavedor.login;

import com.quavedor.base.BaseView;

public interface QuickLoginView extends BaseView {
    void receiveUserLogin(int code, String msg);
}
