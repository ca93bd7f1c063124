package com.quavedor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void initSettingReadsTheShippedConfigs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKSettings.initSetting(activity);
        assertEquals("1001", SDKSettings.gameId);
        assertEquals("demo_pkg", SDKSettings.package_code);
        assertEquals("1", SDKSettings.channelId);
    }

    @Test
    public void resourceUtilFindsAShippedResourceByName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int id = ResourceUtil.getStringId(activity, "app_name");
        assertNotEquals(0, id);
        assertEquals("SDK Demo", activity.getString(id));
    }

    @Test
    public void cnfValueIsEmptyWhenTheKeyOrFileIsMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("", Utils.getParamCnfValuebyKey(activity, "921sdk.cnf", "NO_SUCH_KEY"));
        assertEquals("", Utils.getParamCnfValuebyKey(activity, "no_such.cnf", "GAME_ID"));
    }
}
