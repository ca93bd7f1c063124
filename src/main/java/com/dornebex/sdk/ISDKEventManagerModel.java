/*
 * Lists the requests the SDK can make, one factory per server action. Each takes a parameter
 * string and returns an HttpRequest for SDKEventManagerModel to build.
 */
package com.dornebex.sdk;

import com.quavedor.base.BaseMarker;
import com.quavedor.HttpRequest;

public interface ISDKEventManagerModel  extends BaseMarker{

    HttpRequest sdkInit(String param);
    HttpRequest sdkUploadAppList(String param);
    HttpRequest requestCreaterRole(String param);
    HttpRequest requestEnterGame(String param);
    HttpRequest requestRoleUpgrade(String param);
    HttpRequest requestInitPay(String param);
    HttpRequest requestShowFloatView(String param);
    HttpRequest requestCheckUserInfo(String param);
    HttpRequest requestThirdLogin(String param);
    HttpRequest requestGetAllAd(String param);
    HttpRequest requestCopyLogin(String param);
    HttpRequest requestGetADParams(String param);
    HttpRequest requestSetActionLog(String param);
}
