package com.quavedor.videoadvertise;

import android.app.Activity;

import com.quavedor.util.ResourceUtil;
import com.quavedor.util.SHLog;
import com.quavedor.util.Utils;

/**
 * 视频、Banner、插屏广告：广告网络是quavedor_rhAdParam.cnf中VIDEO_NAME指定的子类，未配置时没有广告可播
 */
public class AdVideoManager {
    private static AdVideoManager manager;

    /**
     * Lazy singleton: only the first activity decides the class, later ones are ignored.
     */
    public static AdVideoManager defaultManager(Activity activity) {
        if (manager == null) {
            synchronized (AdVideoManager.class) {
                if (manager == null) {
                    manager = create(activity);
                }
            }
        }
        return manager;
    }

    private static AdVideoManager create(Activity activity) {
        // VIDEO_NAME must be a fully qualified subclass with a no-argument constructor reachable
        // from here.
        String className = Utils.getParamCnfValuebyKey(activity, "quavedor_rhAdParam.cnf", "VIDEO_NAME");
        if (!className.equals("")) {
            try {
                // A class that is missing, is not a subclass or fails to build is logged, and the
                // base class is used instead.
                return (AdVideoManager) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                SHLog.e("AdVideoManager " + className + ": " + e);
            }
        }
        return new AdVideoManager();
    }

    /**
     * The base class does nothing here; subclasses set up their network.
     */
    public void advertiseInit(Activity activity) {
    }

    public void exposeLoadRewardVideoAdA(Activity activity, String id, AdVideoCallback callback) {
        noAd(activity, callback);
    }

    public void exposeLoadBannerExpressAd(Activity activity, String id, AdVideoCallback callback) {
        noAd(activity, callback);
    }

    public void exposeLoadInteractionExpressAd(Activity activity, String id, AdVideoCallback callback) {
        noAd(activity, callback);
    }

    /**
     * Code -1 with the quavedor_ad_none text means no network is configured.
     */
    private void noAd(Activity activity, AdVideoCallback callback) {
        callback.onPlayFail(-1, activity.getString(ResourceUtil.getStringId(activity, "quavedor_ad_none")));
    }
}
