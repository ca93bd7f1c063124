package com.quavedor.login;

import com.quavedor.HttpRequest;
import com.quavedor.base.BaseMarker;

/**
 * 账号接口：每个方法的请求ID即接口路径
 */
public interface LoginApi extends BaseMarker {
    HttpRequest userLogin(String params);

    HttpRequest userGetRegistCode(String params);

    HttpRequest userPhoneRegist(String params);

    HttpRequest userPhoneSetPwd(String params);

    HttpRequest userGetMobileLoginVerifyCode(String params);

    HttpRequest userMobileLogin(String params);

    HttpRequest userFindPwd(String params);

    HttpRequest userModifyPwd(String params);

    HttpRequest userBandPhoneGetCode(String params);

    HttpRequest userBandPhone(String params);

    HttpRequest userBandEmail(String params);

    HttpRequest userCancellation(String params);

    HttpRequest userUnBandEmail(String params);

    HttpRequest userGetUnBandPhoneCode(String params);

    HttpRequest userUnBandPhone(String params);

    HttpRequest userGetUserInfo(String params);

    HttpRequest userRegist(String params);

    HttpRequest userGetRandomRegistAccount(String params);

    HttpRequest userGetCertificationCode(String params);

    HttpRequest userCertification(String params);

    HttpRequest userIdCertification(String params);
}
