/*
 * Builds one HttpRequest per server action without sending it. Each request uses the same string
 * as both API path and request ID, and puts the caller's text in a single "param" form field. That
 * text goes through Utils.getBase64, except for role creation, game entry, role level-up and pay
 * init, which send it unchanged. The caller runs the returned request.
 */
package com.dornebex.sdk;

import com.quavedor.HttpRequest;
import com.quavedor.util.Utils;

public class SDKEventManagerModel implements ISDKEventManagerModel {

    /**
     * Activation request. Path and ID are both "index/activate".
     */
    @Override
    public HttpRequest sdkInit(String param) {
        HttpRequest asyncHttpRequest = new HttpRequest();
        asyncHttpRequest.setAPIPath("index/activate");
        asyncHttpRequest.setRequestID("index/activate");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));

        return asyncHttpRequest;
    }

    /**
     * Installed-app list upload, sent to "index/inapp".
     */
    @Override
    public HttpRequest sdkUploadAppList(String param) {
        HttpRequest asyncHttpRequest = new HttpRequest();
        asyncHttpRequest.setAPIPath("index/inapp");
        asyncHttpRequest.setRequestID("index/inapp");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));

        return asyncHttpRequest;
    }

    /**
     * Role-creation report. The param is added as given, with no getBase64 step, so the caller
     * supplies it ready to send.
     */
    @Override
    public HttpRequest requestCreaterRole(String param) {
        HttpRequest asyncHttpRequest = new HttpRequest();
        asyncHttpRequest.addRequestFormParam("param", param);
        asyncHttpRequest.setAPIPath("game/createrole");
        asyncHttpRequest.setRequestID("game/createrole");

        return asyncHttpRequest;
    }

    /**
     * Game-entry report. The param is sent unchanged, like role creation.
     */
    @Override
    public HttpRequest requestEnterGame(String param) {
        HttpRequest asyncHttpRequest = new HttpRequest();
        asyncHttpRequest.addRequestFormParam("param", param);
        asyncHttpRequest.setAPIPath("game/entergame");
        asyncHttpRequest.setRequestID("game/entergame");

        return asyncHttpRequest;
    }

    /**
     * Role level-up report to "game/roleuplevel". The param is sent unchanged.
     */
    @Override
    public HttpRequest requestRoleUpgrade(String param) {
        HttpRequest asyncHttpRequest = new HttpRequest();
        asyncHttpRequest.addRequestFormParam("param", param);
        asyncHttpRequest.setAPIPath("game/roleuplevel");
        asyncHttpRequest.setRequestID("game/roleuplevel");

        return asyncHttpRequest;
    }

    /**
     * Payment-initialisation request to "pay/ini". This is the fourth path whose param skips
     * getBase64.
     */
    @Override
    public HttpRequest requestInitPay(String param) {
        HttpRequest asyncHttpRequest = new HttpRequest();
        asyncHttpRequest.setAPIPath("pay/ini");
        asyncHttpRequest.setRequestID("pay/ini");
        asyncHttpRequest.addRequestFormParam("param", param);

        return asyncHttpRequest;
    }

    /**
     * Fetches the "nav/lists" data. The param goes through getBase64.
     */
    @Override
    public HttpRequest requestShowFloatView(String param) {
        HttpRequest asyncHttpRequest = new HttpRequest();
        asyncHttpRequest.setAPIPath("nav/lists");
        asyncHttpRequest.setRequestID("nav/lists");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));

        return asyncHttpRequest;
    }

    /**
     * User-info check against "userExt/info". The param goes through getBase64.
     */
    @Override
    public HttpRequest requestCheckUserInfo(String param) {
        HttpRequest asyncHttpRequest = new HttpRequest();
        asyncHttpRequest.setAPIPath("userExt/info");
        asyncHttpRequest.setRequestID("userExt/info");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));
        return asyncHttpRequest;
    }
    /**
     * Requests the full ad list from "ad/get_all_ad".
     */
    @Override
    public HttpRequest requestGetAllAd(String param) {
        HttpRequest asyncHttpRequest = new HttpRequest();
        asyncHttpRequest.setAPIPath("ad/get_all_ad");
        asyncHttpRequest.setRequestID("ad/get_all_ad");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));
        return asyncHttpRequest;
    }

    /**
     * Login through "package/login", with a getBase64 param.
     */
    @Override
    public HttpRequest requestThirdLogin(String param) {
        HttpRequest asyncHttpRequest = new HttpRequest();
        asyncHttpRequest.setAPIPath("package/login");
        asyncHttpRequest.setRequestID("package/login");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));

        return asyncHttpRequest;
    }

    /**
     * Login sent to "user/float_icon_login".
     */
    @Override
    public HttpRequest requestCopyLogin(String param) {
        HttpRequest asyncHttpRequest = new HttpRequest();
        asyncHttpRequest.setAPIPath("user/float_icon_login");
        asyncHttpRequest.setRequestID("user/float_icon_login");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));

        return asyncHttpRequest;
    }
    /**
     * Fetches parameters from "index/package_tg_params".
     */
    @Override
    public HttpRequest requestGetADParams(String param) {
        HttpRequest asyncHttpRequest = new HttpRequest();
        asyncHttpRequest.setAPIPath("index/package_tg_params");
        asyncHttpRequest.setRequestID("index/package_tg_params");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));
        return asyncHttpRequest;
    }
    /**
     * Action-log upload to "action/log". The param goes through getBase64, like most builders
     * here.
     */
    @Override
    public HttpRequest requestSetActionLog(String param) {
        HttpRequest asyncHttpRequest = new HttpRequest();
        asyncHttpRequest.setAPIPath("action/log");
        asyncHttpRequest.setRequestID("action/log");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));
        return asyncHttpRequest;
    }
}
