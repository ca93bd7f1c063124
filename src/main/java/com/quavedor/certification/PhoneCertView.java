package com.quavedor.certification;

import com.quavedor.base.BaseView;

public interface PhoneCertView extends BaseView {
	void receiveGetCertificationCode(int result, String errorMsg);

	void receiveReqCertification(int result, String errorMsg);
}
