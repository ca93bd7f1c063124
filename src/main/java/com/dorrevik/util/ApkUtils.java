/*
 * Static helpers for an Android app: throttling taps, copying assets into app storage, converting
 * dp to pixels, reading screen size, reading a channel id from the installed APK's entry names,
 * hex MD5 digests of text, files and an archive's first signing certificate, and reading version
 * data from APK archives. The version readers share getDorrevikApkFile, which copies the bundled
 * APK asset into the app's data directory when it is missing, so their first call may do file I/O.
 * Two static fields hold process-wide state: the time of the last accepted click and the cached
 * channel value.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ApkUtils {
    /**
     * Time in milliseconds of the last click that isFastClick accepted; it starts at 0, so the
     * first call sees a huge gap and is not treated as fast.
     */
    private static long lastClickTime;

    private ApkUtils() {
    }

    /**
     * 判断是否快速点击
     *
     * @return true表示快速点击
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Gap is measured from the last accepted click, not the last tap: accepted at 1000, a tap
        // at 1300 gives 300 and returns true, and a tap at 1600 gives 600 and is accepted. A zero
        // or negative gap (clock moved back) is also accepted.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        // Only accepted clicks move the reference time, so rejected taps do not extend the 500 ms
        // window.
        lastClickTime = time;
        return false;
    }

    /**
     * Copies one asset to dirFile/localFileName, creating the directory first. Errors are logged,
     * not thrown, so callers must check whether the output file exists.
     */
    public static void copyAsset(Context context, String asset, File dirFile, String localFileName) {
        Log.d("shell", "copyAssets " + asset + ", to " + dirFile + "/" + localFileName);
        if (!dirFile.exists()) {
            // The result of mkdirs is not checked; if it fails, opening the output below throws
            // and the IOException branch handles it.
            dirFile.mkdirs();
        }
        File outputFile = new File(dirFile, localFileName);
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(asset);
            // FileOutputStream truncates an existing file, so a copy always replaces the old
            // content rather than appending.
            out = new FileOutputStream(outputFile);
            copyStream(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            // 拷贝未完成的文件不保留，下次重新拷贝
            outputFile.delete();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void copyAssetTo(Context context, String asset, File dirFile) {
        // Uses the asset path itself as the local file name.
        copyAsset(context, asset, dirFile, asset);
    }

    /**
     * Copies until end of stream in 4 KB chunks; it closes neither stream, as the caller owns
     * both.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        final int BUFFER_SIZE = 1024 * 4;
        byte[] buffer = new byte[BUFFER_SIZE];
        int read = -1;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Channel read once per process by getChannel; null means it has not been read yet.
     */
    private static String cachedChannel;

    /**
     * 从安装包中以 META-INF/ngsdk_ 开头的条目名读取渠道号，取第一个下划线之后的部分，
     * 找不到时返回 "0"。结果会被缓存。
     */
    public static String getChannel(Context context) {
        if (cachedChannel != null) {
            return cachedChannel;
        }
        // Fallback used when no matching entry exists or reading the archive fails.
        String channel = "0";
        String pkgChannel = "";
        try {
            String srcDir = context.getApplicationInfo().sourceDir;
            Log.d("shell", "getpkgChannel srcDir=" + srcDir);
            ZipFile zipFile = null;
            try {
                // sourceDir is the installed base APK; entries are scanned in archive order and
                // the first matching name wins.
                zipFile = new ZipFile(srcDir);
                Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
                String line = "";
                while (zipEntries.hasMoreElements()) {
                    line = zipEntries.nextElement().getName();
                    if (line.startsWith("META-INF/ngsdk_")) {
                        pkgChannel = line;
                        break;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // "META-INF/ngsdk_123" splits to ["META-INF/ngsdk", "123"], giving "123";
            // "META-INF/ngsdk_a_b" gives "a"; an empty name splits to one element, giving "0".
            String[] channelInfo = pkgChannel.split("_");
            channel = channelInfo.length >= 2 ? channelInfo[1] : "0";
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // The default "0" is cached too, so a failed read is not retried in this process.
        cachedChannel = channel;
        return channel;
    }

    /**
     * Lowercase digits, so every digest string produced here is lowercase hex.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 转换为16进制
     */
    private static String toHex(byte[] bytes) {
        // Each byte becomes two characters, high nibble first: byte -89 masks to 167 (0xA7),
        // giving 'a' then '7'.
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            hex[i * 2] = HEX_DIGITS[b >>> 4];
            hex[i * 2 + 1] = HEX_DIGITS[b & 0x0F];
        }
        return new String(hex);
    }

    /**
     * Tool to get MD5 code
     */
    public static String md5Text(String text) {
        // Null or empty text returns "" rather than the digest of empty input.
        if (TextUtils.isEmpty(text)) return "";
        String result = "";
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            // Bytes come from the platform default charset, so the same text must be encoded the
            // same way wherever its digest is compared.
            md.update(text.getBytes());
            // A 16-byte MD5 digest becomes a 32-character hex string; result stays "" if MD5 is
            // unavailable.
            result = toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Tool to get MD5 code
     */
    public static String md5File(File file) {
        // A missing path or a directory returns "" without reading anything.
        if (!file.isFile()) return "";
        byte[] buffer = new byte[4096];
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            try (FileInputStream in = new FileInputStream(file)) {
                int read = -1;
                // Reading in 4 KB chunks keeps memory use fixed regardless of file size.
                while ((read = in.read(buffer, 0, 4096)) != -1) {
                    md.update(buffer, 0, read);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a read error partway through, yields "", the same value as
            // for a non-file.
            return "";
        }

        return toHex(md.digest());
    }

    /**
     * Tool to get MD5 code of the apk's first signature
     */
    public static String getSignatureMd5(Context context, File file) {
        if (!file.exists() || !file.isFile()) return "";
        try {
            PackageManager pm = context.getPackageManager();
            // Parses the archive on disk, not an installed package, asking for its signing
            // certificates.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            MessageDigest mDigest = null;
            String sampleSignature = "";
            if (packageInfo != null) {
                // Only the first certificate is hashed; any further signers are ignored.
                Signature signature = packageInfo.signatures[0];
                mDigest = MessageDigest.getInstance("MD5");
                mDigest.reset();
                mDigest.update(signature.toByteArray());
                sampleSignature = toHex(mDigest.digest());
            }
            // Stays "" when the archive cannot be parsed; exceptions below also end in "".
            return sampleSignature;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取 dorrevik.apk 的版本号
     */
    public static int getApkVersionCode(Context context) {
        // May copy the bundled APK out of assets before reading it.
        File apkFile = getDorrevikApkFile(context);
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        // Returns 0 when the archive cannot be parsed, for example when the copy failed.
        return info != null ? info.versionCode : 0;
    }

    public static String getApkVersionName(Context context) {
        File apkFile = getDorrevikApkFile(context);
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        return info != null ? info.versionName : "";
    }

    public static String getFullVersion(Context context) {
        File apkFile = getDorrevikApkFile(context);
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_META_DATA);
        // Reads the "com.dorrevik.fullversion" string from the archive's application meta-data; ""
        // when the archive or its application info is unavailable.
        return info != null && info.applicationInfo != null ? info.applicationInfo.metaData.getString("com.dorrevik.fullversion") : "";
    }

    /**
     * 获取独立版插件最小兼容母包版本号
     *
     * @param context
     * @param dorrevikAPK
     */
    public static String getMinFrameVersion(Context context, String dorrevikAPK) {
        PackageManager pm = context.getPackageManager();
        // Reads the archive at the given path directly; unlike the readers above, it copies
        // nothing from assets.
        PackageInfo info = pm.getPackageArchiveInfo(dorrevikAPK, PackageManager.GET_META_DATA);
        return info != null && info.applicationInfo != null ? info.applicationInfo.metaData.getString("com.dorrevik.minFrameVersion") : "";
    }

    /**
     * 返回数据目录下的 dorrevik/dorrevik.apk，不存在时先从 assets 复制。
     */
    private static File getDorrevikApkFile(Context context) {
        // The parent of the files directory is the app's data directory, so the APK lives in a
        // "dorrevik" folder beside "files".
        File myDorrevik = new File(context.getFilesDir().getParentFile(), "dorrevik");
        File dorrevikAPK = new File(myDorrevik, "dorrevik.apk");
        // An existing file is reused as is; its content or version is not compared with the asset.
        if (!dorrevikAPK.exists() || !dorrevikAPK.isFile()) {
            copyAsset(context, "dorrevik.apk", myDorrevik, "dorrevik.apk");
        }
        return dorrevikAPK;
    }
}
