package com.dornebex.sdk;

import com.dornebex.network.AsyncHttpRequest;
import com.dornebex.util.Utils;

public class SDKEventManagerModel implements ISDKEventManagerModel {

    @Override
    public AsyncHttpRequest sdkInit(String param) {
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.setAPIPath("index/activate");
        asyncHttpRequest.setRequestID("index/activate");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));

        return asyncHttpRequest;
    }

    @Override
    public AsyncHttpRequest sdkUploadAppList(String param) {
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.setAPIPath("index/inapp");
        asyncHttpRequest.setRequestID("index/inapp");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));

        return asyncHttpRequest;
    }

    @Override
    public AsyncHttpRequest requestCreaterRole(String param) {
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.addRequestFormParam("param", param);
        asyncHttpRequest.setAPIPath("game/createrole");
        asyncHttpRequest.setRequestID("game/createrole");

        return asyncHttpRequest;
    }

    @Override
    public AsyncHttpRequest requestEnterGame(String param) {
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.addRequestFormParam("param", param);
        asyncHttpRequest.setAPIPath("game/entergame");
        asyncHttpRequest.setRequestID("game/entergame");

        return asyncHttpRequest;
    }

    @Override
    public AsyncHttpRequest requestRoleUpgrade(String param) {
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.addRequestFormParam("param", param);
        asyncHttpRequest.setAPIPath("game/roleuplevel");
        asyncHttpRequest.setRequestID("game/roleuplevel");

        return asyncHttpRequest;
    }

    @Override
    public AsyncHttpRequest requestInitPay(String param) {
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.setAPIPath("pay/ini");
        asyncHttpRequest.setRequestID("pay/ini");
        asyncHttpRequest.addRequestFormParam("param", param);

        return asyncHttpRequest;
    }

    @Override
    public AsyncHttpRequest requestShowFloatView(String param) {
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.setAPIPath("nav/lists");
        asyncHttpRequest.setRequestID("nav/lists");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));

        return asyncHttpRequest;
    }

    @Override
    public AsyncHttpRequest requestCheckUserInfo(String param) {
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.setAPIPath("userExt/info");
        asyncHttpRequest.setRequestID("userExt/info");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));
        return asyncHttpRequest;
    }
    @Override
    public AsyncHttpRequest requestGetAllAd(String param) {
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.setAPIPath("ad/get_all_ad");
        asyncHttpRequest.setRequestID("ad/get_all_ad");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));
        return asyncHttpRequest;
    }

    @Override
    public AsyncHttpRequest requestThirdLogin(String param) {
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.setAPIPath("package/login");
        asyncHttpRequest.setRequestID("package/login");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));

        return asyncHttpRequest;
    }

    @Override
    public AsyncHttpRequest requestCopyLogin(String param) {
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.setAPIPath("user/float_icon_login");
        asyncHttpRequest.setRequestID("user/float_icon_login");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));

        return asyncHttpRequest;
    }
    @Override
    public AsyncHttpRequest requestGetADParams(String param) {
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.setAPIPath("index/package_tg_params");
        asyncHttpRequest.setRequestID("index/package_tg_params");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));
        return asyncHttpRequest;
    }
    @Override
    public AsyncHttpRequest requestSetActionLog(String param) {
        AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest();
        asyncHttpRequest.setAPIPath("action/log");
        asyncHttpRequest.setRequestID("action/log");
        asyncHttpRequest.addRequestFormParam("param", Utils.getBase64(param));
        return asyncHttpRequest;
    }
}
