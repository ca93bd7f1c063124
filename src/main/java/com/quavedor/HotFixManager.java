package com.quavedor;

import android.app.Activity;

import com.quavedor.util.HttpClient;
import com.quavedor.util.RequestParamsUtil;
import com.quavedor.util.SDKSettings;
import com.quavedor.util.SHLog;
import com.quavedor.util.Utils;

import java.util.HashMap;

/**
 * 热更新：初始化成功后向服务端查询当前版本的热更新
 */
public class HotFixManager {
  private static HotFixManager instance;
  private String packageName;

  private HotFixManager(Activity activity) {
    this.packageName = activity.getPackageName();
  }

  /**
   * Only the first activity's package name is kept; later arguments are ignored.
   */
  public static HotFixManager getInstance(Activity activity) {
    if (instance == null) {
      instance = new HotFixManager(activity);
    }
    return instance;
  }

  public void hotFixRequest() {
    HashMap<String, String> params = new HashMap<String, String>();
    // gameId, channelId, package_code, packageName, versionCode, URL-encoded together and then
    // Base64-encoded into the single "param" field.
    params.put("param", Utils.getBase64(RequestParamsUtil.getURLEncoded(new String[]{
        SDKSettings.gameId, SDKSettings.channelId, SDKSettings.package_code, packageName, SDKSettings.versionCode})));
    HttpClient.doPostAsync(HttpClient.TYPE_API, "index/hotfix", params, new HttpClient.ResponseCallback() {
      @Override
      public void respond(String result, int statusCode, String err) {
        // The response is only logged; nothing is applied here.
        SHLog.i("hotFixRequest: " + statusCode + " " + result + " " + err);
      }
    });
  }
}
