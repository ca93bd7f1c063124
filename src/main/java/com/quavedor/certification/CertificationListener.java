package com.quavedor.certification;

/**
 * 实名认证结果监听
 */
public interface CertificationListener {
	void onSuccess();

	void onCancelClick();
}
