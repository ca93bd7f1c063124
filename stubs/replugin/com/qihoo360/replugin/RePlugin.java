// Stand-in for RePlugin (com.qihoo360.replugin.RePlugin, Qihoo 360's plugin framework, not served by any repository
// we reach), with the members the channel's SdkLoader and DorrevikApplication call.
// install() reads the plugin APK's manifest (name from meta-data com.qihoo360.plugin.name, else its package) and
// copies it into the host's app_p_a directory, as RePlugin does; preload() marks it running. The plugin's classes
// (stubs/channel) are compiled into the host, so fetchClassLoader() hands out the host's class loader for a running
// plugin; RePlugin would build a DexClassLoader over the installed APK instead.
package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RePlugin {
    private static Context context;
    private static final Map<String, PluginInfo> installed = new HashMap<>();
    private static final Set<String> running = new HashSet<>();

    /** host hooks, called from the host's Application */
    public static class App {
        public static void attachBaseContext(Application app) {
            context = app;
        }
    }

    public static synchronized PluginInfo install(String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
        if (info == null) {
            return null;
        }
        Bundle meta = info.applicationInfo != null ? info.applicationInfo.metaData : null;
        String name = meta != null && meta.getString("com.qihoo360.plugin.name") != null
                ? meta.getString("com.qihoo360.plugin.name") : info.packageName;
        File target = new File(context.getDir("p_a", Context.MODE_PRIVATE), name + ".jar");
        try (InputStream in = new FileInputStream(apkPath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        PluginInfo plugin = new PluginInfo(name, target.getAbsolutePath());
        installed.put(name, plugin);
        return plugin;
    }

    public static synchronized boolean uninstall(String name) {
        running.remove(name);
        PluginInfo plugin = installed.remove(name);
        return plugin != null && new File(plugin.getPath()).delete();
    }

    public static synchronized boolean preload(PluginInfo plugin) {
        if (!installed.containsKey(plugin.getName())) {
            return false;
        }
        running.add(plugin.getName());
        return true;
    }

    public static synchronized boolean isPluginRunning(String name) {
        return running.contains(name);
    }

    public static synchronized ClassLoader fetchClassLoader(String name) {
        return running.contains(name) ? RePlugin.class.getClassLoader() : null;
    }
}
