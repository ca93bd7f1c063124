// Part of the Android host stand-in: lets Android's own TabHost and TabSpec run in Robolectric, whose built-in shadows
// of them only record tabs (no TabWidget, no content switching). Registered in src/test/resources/robolectric.properties.
package demohost;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** TabHost.TabSpec as Android has it. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
