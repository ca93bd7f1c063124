package com.quavedor.bindPhone;

/**
 * 绑定手机成功监听
 */
public interface OnBindSuccessListener {
	void onSuccess();
}
