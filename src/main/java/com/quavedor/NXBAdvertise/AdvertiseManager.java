/*
 * Holds one process-wide Advertise chosen by AdvertiseFactory and forwards each game event to it.
 * Every forwarding method checks for null first. So when no class is configured, or loading fails,
 * each call is silently dropped instead of throwing.
 */
package com.quavedor.NXBAdvertise;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.quavedor.bean.GameRoleBean;

public class AdvertiseManager {
    /**
     * Set once in the constructor and never replaced, so a failed factory lookup is not retried.
     */
    private Advertise advertise;

    /**
     * Created on the first defaultManager call; the context passed to later calls is ignored.
     */
    private static AdvertiseManager manager;

    /**
     * The factory reflection runs here, exactly once per manager.
     */
    private AdvertiseManager(Context context) {
        Log.e("SHLog", "ready to get");
        advertise = AdvertiseFactory.GetAdvertise(context);
        Log.e("SHlog","finished getting");
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a manager.
     */
    public static AdvertiseManager defaultManager(Context context) {
        if (manager == null) {
            synchronized (AdvertiseManager.class) {
                if (manager == null) {
                    manager = new AdvertiseManager(context);
                }
            }
        }
        return manager;
    }

    public void advertiseInit(Activity activity) {
        Log.e("SHLog", "in advertiseInit");
        if (advertise != null) {
            advertise.advertiseInit(activity);
        }
    }

    public void advertiseInitInApplication(Application application) {
        if (advertise != null) {
            advertise.advertiseInitInApplication(application);
        }
    }

    public void login(Activity activity) {
        if (advertise != null) {
            advertise.login(activity);
        }
    }

    public void registration(Activity activity) {
        if (advertise != null) {
            advertise.registration( activity);
        }
    }

    public void exitGame(Activity activity,GameRoleBean info) {
        if (advertise != null) {
            advertise.exitGame( activity, info);
        }
    }

    public void callPayment(Activity activity, AdvertisePaymentInfo info) {
        if (advertise != null) {
            advertise.callPayment( activity, info);
        }
    }

    public void paymentFinish(Activity activity,AdvertisePaymentInfo info) {
        if (advertise != null) {
            advertise.paymentFinish( activity,info);
        }
    }

    public void setUpdateLevel(Activity activity,GameRoleBean info) {
        if (advertise != null) {
            advertise.setUpdateLevel( activity,info);
        }
    }

    public void onPause(Activity activity) {
        if (advertise != null) {
            advertise.onPause( activity);
        }
    }

    public void onResume(Activity activity) {
        if (advertise != null) {
            advertise.onResume( activity);
        }
    }

    public void active(Activity activity) {
        if (advertise != null) {
            advertise.active( activity);
        }
    }

}
