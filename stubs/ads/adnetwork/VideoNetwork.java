// Stand-in for a video / banner / interstitial ad network: the AdVideoManager that AdVideoManager.defaultManager
// loads by the VIDEO_NAME in quavedor_rhAdParam.cnf (VIDEO_NAME=adnetwork.VideoNetwork). Once initialised it has an
// ad for each placement listed under VIDEO_ADS in that file (comma separated) and none for any other; it reports the
// result later on the main thread, as a network does.
package adnetwork;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.quavedor.util.Utils;
import com.quavedor.videoadvertise.AdVideoCallback;
import com.quavedor.videoadvertise.AdVideoManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class VideoNetwork extends AdVideoManager {
    private final Set<String> placements = new HashSet<String>();

    @Override
    public void advertiseInit(Activity activity) {
        placements.addAll(Arrays.asList(Utils.getParamCnfValuebyKey(activity, "quavedor_rhAdParam.cnf", "VIDEO_ADS").split(",")));
        System.out.println("[ads] video network ready: " + placements);
    }

    @Override
    public void exposeLoadRewardVideoAdA(Activity activity, String id, AdVideoCallback callback) {
        show("video", id, callback);
    }

    @Override
    public void exposeLoadBannerExpressAd(Activity activity, String id, AdVideoCallback callback) {
        show("banner", id, callback);
    }

    @Override
    public void exposeLoadInteractionExpressAd(Activity activity, String id, AdVideoCallback callback) {
        show("interstitial", id, callback);
    }

    private void show(final String kind, final String id, final AdVideoCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placements.contains(id)) {
                    System.out.println("[ads] played " + kind + " " + id);
                    callback.onPlaySuccess(0, id);
                } else {
                    callback.onPlayFail(-2, "no " + kind + " ad to show for " + id);
                }
            }
        });
    }
}
