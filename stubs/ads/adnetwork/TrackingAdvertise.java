// Stand-in for an ad network's tracking plugin: the Advertise that AdvertiseFactory loads by the NAME in
// quavedor_rhAdParam.cnf (NAME=adnetwork.TrackingAdvertise). It reports every event the SDK sends it on the
// console, as a tracking SDK would send it to its network, and keeps them in order.
package adnetwork;

import android.app.Activity;
import android.app.Application;

import com.quavedor.NXBAdvertise.Advertise;
import com.quavedor.NXBAdvertise.AdvertisePaymentInfo;
import com.quavedor.bean.GameRoleBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackingAdvertise extends Advertise {
    /** The events reported, in order, e.g. "active", "callPayment 100 钻石 true". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private String appId = "";

    @Override
    public void advertiseInit(Activity activity) {
        appId = getParamFromCnfByName(activity, "APP_ID");
        report("init");
    }

    @Override
    public void advertiseInitInApplication(Application application) {
        appId = getParamFromCnfByName(application, "APP_ID");
        report("init");
    }

    @Override
    public void login(Activity activity) {
        report("login");
    }

    @Override
    public void registration(Activity activity) {
        report("registration");
    }

    @Override
    public void active(Activity activity) {
        report("active");
    }

    @Override
    public void callPayment(Activity activity, AdvertisePaymentInfo info) {
        report("callPayment " + info.amount + " " + info.name + " " + info.success);
    }

    @Override
    public void paymentFinish(Activity activity, AdvertisePaymentInfo info) {
        report("paymentFinish " + info.amount + " " + info.name + " " + info.success);
    }

    @Override
    public void setUpdateLevel(Activity activity, GameRoleBean info) {
        report("setUpdateLevel " + info.getType() + " " + info.getRoleid() + " " + info.getLevel());
    }

    @Override
    public void exitGame(Activity activity, GameRoleBean info) {
        report("exitGame " + info.getRoleid());
    }

    private void report(String event) {
        events.add(event);
        System.out.println("[ads] app " + appId + ": " + event);
    }
}
