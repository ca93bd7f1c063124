package com.quavedor.login;

import com.quavedor.HttpRequest;
import com.quavedor.util.Utils;

public class LoginApiImpl implements LoginApi {

    private HttpRequest create(String path, String params) {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setAPIPath(path);
        httpRequest.setRequestID(path);
        httpRequest.addRequestFormParam("param", Utils.getBase64(params));
        return httpRequest;
    }

    @Override
    public HttpRequest userLogin(String params) {
        return create("user/login", params);
    }

    @Override
    public HttpRequest userGetRegistCode(String params) {
        return create("user/get_pin2", params);
    }

    @Override
    public HttpRequest userPhoneRegist(String params) {
        return create("user/verify_pin", params);
    }

    @Override
    public HttpRequest userPhoneSetPwd(String params) {
        return create("user/phone_register", params);
    }

    @Override
    public HttpRequest userGetMobileLoginVerifyCode(String params) {
        return create("user/phone_login_pin", params);
    }

    @Override
    public HttpRequest userMobileLogin(String params) {
        return create("user/phone_login", params);
    }

    @Override
    public HttpRequest userFindPwd(String params) {
        return create("user/pwd_getback2", params);
    }

    @Override
    public HttpRequest userModifyPwd(String params) {
        return create("user/pwd_change", params);
    }

    @Override
    public HttpRequest userBandPhoneGetCode(String params) {
        return create("user/phone_bind2", params);
    }

    @Override
    public HttpRequest userBandPhone(String params) {
        return create("user/phone_bind_verify", params);
    }

    @Override
    public HttpRequest userBandEmail(String params) {
        return create("user/mail_bind", params);
    }

    @Override
    public HttpRequest userCancellation(String params) {
        return create("user/close", params);
    }

    @Override
    public HttpRequest userUnBandEmail(String params) {
        return create("userExt/unMail", params);
    }

    @Override
    public HttpRequest userGetUnBandPhoneCode(String params) {
        return create("userExt/unPhone2", params);
    }

    @Override
    public HttpRequest userUnBandPhone(String params) {
        return create("userExt/unPhoneVerify", params);
    }

    @Override
    public HttpRequest userGetUserInfo(String params) {
        return create("userExt/info", params);
    }

    @Override
    public HttpRequest userRegist(String params) {
        return create("user/register", params);
    }

    @Override
    public HttpRequest userGetRandomRegistAccount(String params) {
        return create("user/random_account", params);
    }

    @Override
    public HttpRequest userGetCertificationCode(String params) {
        return create("user/realname_pin", params);
    }

    @Override
    public HttpRequest userCertification(String params) {
        return create("user/realname_phone", params);
    }

    @Override
    public HttpRequest userIdCertification(String params) {
        return create("user/realname_idcard", params);
    }
}
