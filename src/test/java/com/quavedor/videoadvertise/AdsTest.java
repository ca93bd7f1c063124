package com.quavedor.videoadvertise;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;

import com.quavedor.NXBAdvertise.AdvertiseManager;
import com.quavedor.NXBAdvertise.AdvertisePaymentInfo;
import com.quavedor.bean.GameRoleBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import adnetwork.TrackingAdvertise;

/** The ad plugin and the video network, loaded by the names in quavedor_rhAdParam.cnf and called as SDKEntry calls them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GameActivity activity;

    /** A game whose quavedor_rhAdParam.cnf is the one a test gives. */
    public static class GameActivity extends Activity {
        /**
         * When set, this replaces the activity's assets, so the SDK reads the test's
         * quavedor_rhAdParam.cnf.
         */
        AssetManager adConfig;

        @Override
        public AssetManager getAssets() {
            return adConfig != null ? adConfig : super.getAssets();
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // the managers are process-wide singletons: each test starts from none
        for (Class<?> c : new Class<?>[]{AdVideoManager.class, AdvertiseManager.class}) {
            java.lang.reflect.Field manager = c.getDeclaredField("manager");
            manager.setAccessible(true);
            manager.set(null, null);
        }
        // The event list is static and shared across tests, so it is emptied before each test.
        TrackingAdvertise.events.clear();
    }

    @Test
    public void adPluginReceivesActivationPaymentAndLevel() throws Exception {
        // NAME is the class the ad plugin loads. The events below come from it.
        configure("NAME=adnetwork.TrackingAdvertise\nAPP_ID=demo-app\n");
        AdvertiseManager ads = AdvertiseManager.defaultManager(activity);
        ads.advertiseInit(activity);
        ads.active(activity);
        AdvertisePaymentInfo pay = new AdvertisePaymentInfo();
        pay.amount = 100;
        pay.name = "钻石";
        pay.success = true;
        ads.callPayment(activity, pay);
        GameRoleBean role = new GameRoleBean();
        role.setType("3");
        role.setRoleid("r1");
        role.setLevel("12");
        ads.setUpdateLevel(activity, role);
        // The events must arrive in call order, each carrying the values passed to it.
        assertEquals(Arrays.asList("init", "active", "callPayment 100 钻石 true", "setUpdateLevel 3 r1 12"),
                TrackingAdvertise.events);
    }

    /** Gives the game a quavedor_rhAdParam.cnf with {@code cnf}, in an APK-like file of its own. */
    private void configure(String cnf) throws Exception {
        // The cnf is written into an APK-like zip under assets/. The resources built from an
        // ApplicationInfo pointing at that file then serve it through their AssetManager.
        File apk = tmp.newFile("ads.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/quavedor_rhAdParam.cnf"));
            zip.write(cnf.getBytes(StandardCharsets.UTF_8));
        }
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = "ads.config";
        info.sourceDir = info.publicSourceDir = apk.getPath();
        activity.adConfig = activity.getPackageManager().getResourcesForApplication(info).getAssets();
    }
}
