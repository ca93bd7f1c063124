// Stand-in for RePlugin's com.qihoo360.replugin.model.PluginInfo (Qihoo 360's plugin framework, not served by any
// repository we reach): what RePlugin.install reports about an installed plugin.
package com.qihoo360.replugin.model;

public class PluginInfo {
    private final String name;
    private final String path;

    public PluginInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /** the installed copy of the plugin APK */
    public String getPath() {
        return path;
    }
}
