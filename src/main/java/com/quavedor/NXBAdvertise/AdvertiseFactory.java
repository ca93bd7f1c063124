/*
 * Chooses and builds the Advertise subclass for the app. GetAdvertise reads the NAME entry from a
 * config asset through Utils, loads that class by name, and invokes its no-argument constructor
 * with access forced. Every failure is printed and yields null, which AdvertiseManager answers by
 * dropping all calls. GetTypeFromApk is a separate route: it scans an APK's zip entries for a
 * META-INF entry carrying the type prefix and caches the matching enum in a static field.
 */
package com.quavedor.NXBAdvertise;

import android.content.Context;
import android.util.Log;

import com.quavedor.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 通过配置文件获取广告类型
 */

public class AdvertiseFactory {

    /**
     * Not instantiable; every member is static.
     */
    private AdvertiseFactory() {
    }


    /**
     * The meaning of each value is fixed by the switch in GetTypeFromApk: suffix 0 maps to GDT and
     * 1 maps to TouTiao.
     */
    public enum AdvertiseType {
        GDT,
        TouTiao;    //头条
    }

    /**
     * Cached result of GetTypeFromApk; while it is null, each call rescans the APK.
     */
    private static AdvertiseType type;

    private static String TAG = "AdvertiseFactory";

    private static String PREFIX = "AdviseType-";

    public static Advertise GetAdvertise(Context context) {
        Log.e("SHLog", "get ad");
        return GetAdvertise(context, "quavedor_rhAdParam.cnf");
    }

    /**
     * Returns null when no file exists at apkPath. The locked recheck lets only one thread scan at
     * a time, and later calls reuse the cached type.
     */
    private static AdvertiseType GetTypeFromApk(String apkPath) {

        if (type == null) {
            synchronized (AdvertiseFactory.class) {
                if (type == null) {//double-checking
                    File apk = new File(apkPath);
                    if (!apk.exists()) {
                        return null;
                    }
                    try {
                        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(apkPath));

                        do {
                            // 获取 apk 下一个文件入口
                            ZipEntry zipEntry = zipInputStream.getNextEntry();
                            // 判断 apk 是否全部遍历完成
                            if (zipEntry == null)
                                break;
                            // 遇到文件夹时停止查找
                            if (zipEntry.isDirectory()) {
                                // The scan ends at the first directory entry, so a type entry
                                // stored after a directory is never reached.
                                break;
                            }
                            // 获取每个文件的名字
                            String name = zipEntry.getName();
                            if (name.contains("META-INF") && name.contains(PREFIX)) {
                                String[] parts = name.split(PREFIX);
                                // A name that ends with the prefix splits into a single part,
                                // because split drops trailing empty strings, so the scan stops
                                // with type unset.
                                if (parts.length < 2) {
                                    break;
                                }
                                // For "META-INF/AdviseType-1" the split gives "META-INF/" and "1",
                                // so idx is 1. A non-numeric suffix throws NumberFormatException
                                // out of this method.
                                int idx = Integer.valueOf(parts[1]);

                                switch (idx) {
                                    case 0:
                                        type = AdvertiseType.GDT;
                                        break;
                                    case 1:
                                        type = AdvertiseType.TouTiao;
                                        break;
                                    // An unknown number leaves type null, so the next call scans
                                    // again.
                                    default:
                                        type = null;
                                }
                                break;  //找到了类型
                            }
                        } while (true);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return type;
    }

    public static Advertise GetAdvertise(Context context, String fileName) {
        String className = Utils.getParamCnfValuebyKey(context, fileName, "NAME");
        Advertise advertise = null;
        // A missing or empty NAME skips reflection and returns null.
        if (className != null && !className.equals("")) {
            try {
                Class<?> clazz = Class.forName(className);

                // 获得无参构造方法
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                // 修饰符强制访问修饰符
                constructor.setAccessible(true);
                // 创建实例对象
                Object object = constructor.newInstance();
                // 将对象强制转化为Advertise类型
                advertise = (Advertise) object;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Also covers a ClassCastException when the named class is not an Advertise, and
                // errors thrown by its constructor.
                e.printStackTrace();
            }
        }
        return advertise;
    }
}
