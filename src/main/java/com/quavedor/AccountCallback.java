/*
 * View callbacks reporting the result code and message of password change and password recovery.
 */
package com.quavedor;

import com.quavedor.base.BaseView;

public abstract interface  AccountCallback extends BaseView {
	public abstract void receiveUserModifyPwd(int code, String msg);
	public abstract void receiveUserFindPwd(int code, String msg);
}
