package com.quavedor;

import android.app.Activity;

import com.quavedor.util.RequestParamsUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.SHLog;
import com.quavedor.util.Utils;

/**
 * 热更新：初始化成功后向服务端查询当前版本的热更新
 */
public class HotFixManager {
  private static HotFixManager instance;
  private String packageName;

  private HotFixManager(Activity activity) {
    this.packageName = activity.getPackageName();
  }

  public static HotFixManager getInstance(Activity activity) {
    if (instance == null) {
      instance = new HotFixManager(activity);
    }
    return instance;
  }

  public void hotFixRequest() {
    HttpRequest request = new HttpRequest();
    request.setBaseUrl(SDKSettings.API_URL);
    request.setAPIPath("index/hotfix");
    request.setRequestID("index/hotfix");
    request.addRequestFormParam("param", Utils.getBase64(RequestParamsUtil.getURLEncoded(new String[]{
        SDKSettings.gameId, SDKSettings.channelId, SDKSettings.package_code, packageName, SDKSettings.versionCode})));
    RequestManager.getInstance().commitRequestTask(request, new RequestManager.RequestCallback() {
      @Override
      public void onResponse(int resultCode, String response, String msg) {
        SHLog.i("hotFixRequest: " + response);
      }

      @Override
      public void onFailure(int resultCode, String response, String msg) {
        SHLog.e("hotFixRequest failed: " + resultCode + " " + msg);
      }
    });
  }
}
