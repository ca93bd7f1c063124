/*
 * View callbacks for the two phone-binding steps, each reporting a result code and message.
 */
package com.quavedor;

import com.quavedor.base.BaseView;

public abstract interface PhoneBindCallback  extends BaseView{
	public abstract void receiveUserBandPhoneGetCode(int code, String msg);
	public abstract void receiveUserBandPhone(int code, String msg);
}
