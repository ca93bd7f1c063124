package com.dornebex.sdk;

import com.dornebex.base.IBaseModel;
import com.dornebex.network.AsyncHttpRequest;

public interface ISDKEventManagerModel  extends IBaseModel{

    AsyncHttpRequest sdkInit(String param);
    AsyncHttpRequest sdkUploadAppList(String param);
    AsyncHttpRequest requestCreaterRole(String param);
    AsyncHttpRequest requestEnterGame(String param);
    AsyncHttpRequest requestRoleUpgrade(String param);
    AsyncHttpRequest requestInitPay(String param);
    AsyncHttpRequest requestShowFloatView(String param);
    AsyncHttpRequest requestCheckUserInfo(String param);
    AsyncHttpRequest requestThirdLogin(String param);
    AsyncHttpRequest requestGetAllAd(String param);
    AsyncHttpRequest requestCopyLogin(String param);
    AsyncHttpRequest requestGetADParams(String param);
    AsyncHttpRequest requestSetActionLog(String param);
}
