/*
 * Finds root directories of storage volumes the app can write to, and reads memory figures.
 * getStoragePaths builds the list once under LOCK and caches it in storagePaths until
 * clearStoragePaths resets it. On API 17 and up it asks StorageManager's getVolumePaths by
 * reflection and falls back to the EXTERNAL_STORAGE, EMULATED_STORAGE_TARGET and SECONDARY_STORAGE
 * environment variables if that yields nothing. On API 9 to 16 it uses only the reflection result,
 * and below that it keeps /proc/mounts entries that the vold configuration also lists. Every
 * source is filtered by existence, directory and write checks, and getWritableExternalDir falls
 * back to this list when primary external storage cannot be written.
 */
package com.dorrevik.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

public final class StorageUtils {
    /**
     * Splits a path into its segments in scanEnvStoragePaths.
     */
    private static final Pattern slashPattern = Pattern.compile("/");
    /**
     * Primary external storage path, read once when the class loads and used to seed or skip
     * entries in the lists below.
     */
    private static final String externalPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Cached result; null means not yet computed. Reads and writes happen under LOCK.
     */
    private static List<String> storagePaths = null;
    private static final Object LOCK = new Object();

    private static List<String> getStoragePaths(Context context) {
        synchronized (LOCK) {
            if (storagePaths == null) {
                // JELLY_BEAN_MR1 is API 17 and GINGERBREAD is API 9; below API 9 only the
                // mount-table route is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    storagePaths = listVolumePaths(context);
                    // listVolumePaths never returns null, but its write filtering can leave the
                    // list empty.
                    if (storagePaths.isEmpty()) {
                        storagePaths = scanEnvStoragePaths();
                    }

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    storagePaths = listVolumePaths(context);
                } else {
                    List<String> procMounts = readProcMounts();
                    final List<String> voldConfig = readVoldConfig();
                    // Keeps writable /proc/mounts entries that the vold file also names.
                    storagePaths = filterWritablePaths(procMounts, voldConfig);
                }
            }
            return storagePaths;
        }
    }

    private static List<String> listVolumePaths(Context context) {
        List<String> paths = null;
        try {
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is looked up by reflection; any failure is logged and the primary
            // external path is used instead.
            Method getVolumePaths = mStorageManager.getClass().getMethod("getVolumePaths");
            paths = Arrays.asList((String[]) getVolumePaths.invoke(mStorageManager));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (paths == null || paths.isEmpty()) {
            paths = new ArrayList<String>();
            paths.add(externalPath);
        }
        final LinkedHashMap<Integer, String> volumes = new LinkedHashMap<Integer, String>();
        Integer key;
        for (String volumePath : paths) {
            File fileVolume = new File(volumePath);
            // Volumes that are missing, not directories or not writable are dropped before
            // deduplication.
            if (!fileVolume.exists() || !fileVolume.isDirectory()) continue;
            if (!isWritableDir(volumePath)) continue;
            StringBuilder sb = new StringBuilder();
            // Paths with the same total and usable bytes are treated as one volume: "/sdcard" and
            // "/storage/emulated/0" with equal sizes share a key.
            sb.append(fileVolume.getTotalSpace()).append("-").append(fileVolume.getUsableSpace());
            key = sb.toString().hashCode();
            String existingVolumePath = volumes.get(key);
            // An empty slot or an equal or longer stored path is replaced, so the shortest path
            // wins and on a tie the later one does.
            if (TextUtils.isEmpty(existingVolumePath) || existingVolumePath.length() >= volumePath.length()) {
                // 存储同样大小的多个存储，存在重复，只保留路径最短的
                volumes.put(key, volumePath);
            }
        }
        final List<String> newPaths = new ArrayList<String>();
        // LinkedHashMap keeps keys in first-seen order, so results follow the order of the source
        // list even after a slot's path is replaced.
        for (Iterator<Integer> iterator = volumes.keySet().iterator(); iterator.hasNext(); ) {
            key = iterator.next();
            newPaths.add(volumes.get(key));
        }
        paths = newPaths;
        return paths;
    }

    private static boolean isWritableDir(String pathName) {
        // canWrite answers most cases without touching the disk; the probe below runs only when it
        // says false.
        if (new File(pathName).canWrite()) return true;
        boolean rtnVal = false;
        File probeFile = null;
        FileWriter fw = null;
        try {
            // Probes writability by actually creating and writing a small file in the directory.
            probeFile = new File(pathName, "tw.txt");
            // A file already named tw.txt in that directory is deleted to make room for the probe.
            if (probeFile.exists()) probeFile.delete();
            probeFile.createNewFile();
            fw = new FileWriter(probeFile);
            fw.write(1);
            fw.close();
            rtnVal = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The probe file is removed in every outcome; only a fully completed write returns
                // true.
                if (probeFile != null && probeFile.exists()) probeFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rtnVal;
    }

    private static List<String> scanEnvStoragePaths() {
        List<String> paths = new ArrayList<String>();

        // Environment variables set by older Android builds to describe primary, secondary and
        // emulated storage.
        String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

        boolean emulatedStorageIsEmpty = TextUtils.isEmpty(rawEmulatedStorageTarget);
        if (emulatedStorageIsEmpty) {
            if (TextUtils.isEmpty(rawExternalStorage)) {
                // Used only when neither the emulated target nor EXTERNAL_STORAGE is set.
                rawExternalStorage = "/storage/sdcard0";
            }
            paths.add(rawExternalStorage);
        } else {
            String lastSegment = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // "/storage/emulated/0" splits to ["", "storage", "emulated", "0"], so the last
                // segment is "0".
                final String[] folders = slashPattern.split(path);
                lastSegment = folders[folders.length - 1];
                // An all-digit last segment is taken as a user id; anything else falls back to the
                // EXTERNAL_STORAGE value.
                boolean asUserId = (!TextUtils.isEmpty(lastSegment) && TextUtils.isDigitsOnly(lastSegment));
                if (!asUserId) {
                    lastSegment = "";
                }
            }
            if (TextUtils.isEmpty(lastSegment)) {
                paths.add(rawExternalStorage);
            } else {
                // With target "/storage/emulated" and segment "0" this adds "/storage/emulated/0".
                paths.add(rawEmulatedStorageTarget + File.separator + lastSegment);
            }
        }
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // File.pathSeparator is ":" on Android, so "/a:/b" adds "/a" and "/b".
            String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            Collections.addAll(paths, rawSecondaryStorages);
        }
        // Walks from the end so that removing an index does not shift entries not yet visited.
        for (int i = paths.size() - 1; i >= 0; i--) {
            String pathName = paths.get(i);
            File dir = new File(pathName);
            if (!dir.exists() || !dir.isDirectory() || !isWritableDir(pathName)) {
                paths.remove(i);
            }
        }
        return paths;
    }

    private static File getWritableExternalDir(Context context) {
        File result = Environment.getExternalStorageDirectory();
        // Primary external storage is preferred whenever it reports writable.
        if (result.canWrite()) return result;
        List<String> paths = getStoragePaths(context);
        if (paths == null) return result;
        // Returns the first cached path that is not a suffix of the primary path: with an
        // unwritable "/storage/emulated/0" and list ["/storage/emulated/0", "/storage/sdcard1"],
        // the first is skipped and "/storage/sdcard1" is returned.
        for (String path : storagePaths) {
            if (!result.getAbsolutePath().endsWith(path)) {
                return new File(path);
            }
        }
        return result;
    }

    private static void clearStoragePaths() {
        synchronized (LOCK) {
            // The next getStoragePaths call rebuilds the list from scratch.
            storagePaths = null;
        }
    }

    private static List<String> readProcMounts() {
        List<String> paths = new ArrayList<String>();
        // Seeded with the primary path so the result is never empty, even when /proc/mounts cannot
        // be read.
        paths.add(externalPath);
        // 读取过程中的所有异常都被捕获并忽略
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/proc/mounts"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                // Matches vold-managed block devices, for example "/dev/block/vold/179:1
                // /mnt/sdcard vfat ...".
                if (line.startsWith("/dev/block/vold/") || line.startsWith("/dev/block//vold/")) {
                    String[] lineElements = line.split(" ");
                    // The second space-separated field is the mount point.
                    String element = lineElements[1];

                    // don't add the default mount path 
                    // it's already in the list.
                    if (!element.equals(externalPath))
                        paths.add(element);

                }
            }
            scanner.close();
        } catch (Exception e) {
            // ignore
        }
        return paths;
    }

    private static List<String> readVoldConfig() {
        List<String> paths = null;
        // 读取过程中的所有异常都被捕获并忽略
        Scanner scanner = null;
        try {
            //loop vold.conf
            try {
                // vold.fstab is tried first and vold.conf is the fallback; if neither opens, the
                // method returns null.
                scanner = new Scanner(new File("/system/etc/vold.fstab"));
            } catch (FileNotFoundException ex) {
                scanner = new Scanner(new File("/system/etc/vold.conf"));
            }
            // The list is created only after a file opened, which is how callers tell "no config"
            // (null) from an empty one.
            paths = new ArrayList<String>();
            paths.add(externalPath);
            while (scanner.hasNext()) {
                String s = scanner.nextLine();
                // remove empty chars at start and end
                if (!TextUtils.isEmpty(s)) {
                    s = s.trim();
                }
                // Handles lines like "dev_mount sdcard /mnt/sdcard auto ...", whose third field is
                // the mount point.
                if (s.startsWith("dev_mount")) {
                    String[] lineElements = s.split(" ");
                    if (lineElements != null && lineElements.length >= 3) {
                        String item = lineElements[2];
                        // "/mnt/usb_disk:auto" becomes "/mnt/usb_disk".
                        if (item.contains(":")) { //remove the volume name,etc /storage/sdcard:auto /mnt/usb_disk:auto
                            item = item.substring(0, item.indexOf(":"));
                        }
                        // don't add the default mount path 
                        // it's already in the list.
                        if (!item.equals(externalPath))
                            paths.add(item);
                    }
                } else if (s.startsWith("mount_point")) {
                    // Handles lines of the form "mount_point /mnt/sdcard" by removing the keyword.
                    String item = s.replaceAll("mount_point", "").trim();
                    // don't add the default mount path 
                    // it's already in the list.
                    if (!item.equals(externalPath)) {
                        paths.add(item);
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return paths;
    }

    private static List<String> filterWritablePaths(List<String> procMounts, List<String> voldConfig) {
        // Check all elements of procMounts against voldConfig
        // returning the accepted paths.
        for (int i = (procMounts.size() - 1); i >= 0; i--) {
            String path = procMounts.get(i);
            File root = new File(path);
            if (!root.exists() || !root.isDirectory() || !root.canWrite()) {
                procMounts.remove(i);
                continue;
            }
            // A null voldConfig means no config was read, so only the existence and write checks
            // filter the paths.
            if (voldConfig != null && !voldConfig.contains(path)) {
                procMounts.remove(i);
            }
        }
        if (voldConfig != null) {
            // Empties the caller's voldConfig list; procMounts is modified in place and returned.
            voldConfig.clear();
        }
        return procMounts;
    }

    @SuppressWarnings("unused")
    private static long getTotalMemory() {
        long totMemSize = 0;
        try {
            String memInfoPath = "/proc/meminfo";// 系统内存信息文件
            String firstLine;
            String[] fields;
            @SuppressWarnings("resource")
            FileReader localFileReader = new FileReader(memInfoPath);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            firstLine = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            // A first line such as "MemTotal: 2048000 kB" splits to ["MemTotal:", "2048000",
            // "kB"].
            fields = firstLine.split("\\s+");
            //获得系统总内存，单位是KB
            totMemSize = Integer.parseInt(fields[1]) * 1024L;
            localBufferedReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays 0 when /proc/meminfo cannot be read.
        return totMemSize;
    }

    @SuppressWarnings("unused")
    private static long getAvailMemory(Context context) {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Available system memory in bytes as reported by ActivityManager.
        return mi.availMem;
    }
}
