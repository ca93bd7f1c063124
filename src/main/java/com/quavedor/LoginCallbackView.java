/*
 * Result callbacks the login presenter delivers to its view, one per request type. The dialog
 * treats code 0 as success.
 */
package com.quavedor;

import com.quavedor.base.BaseView;

public interface LoginCallbackView extends BaseView {

	void receiveUserLogin(int code, String msg);

	void receiveVerifyCode(int code, String msg);

	void receiveMobileLogin(int code, String msg);

}
