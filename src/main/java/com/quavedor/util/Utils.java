package com.quavedor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;

public class Utils {

    /**
     * 读取assets下KEY=VALUE格式的配置，没有时返回""
     */
    public static String getParamCnfValuebyKey(Context context, String assetFile, String key) {
        // The first matching key wins; a missing file is logged and gives "".
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetFile), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf('=');
                // index > 0 skips lines without a key; key and value are trimmed, so "GAME_ID =
                // abc" gives "abc".
                if (index > 0 && line.substring(0, index).trim().equals(key)) {
                    // Only the first "=" splits, so a value may contain "=".
                    return line.substring(index + 1).trim();
                }
            }
        } catch (Exception e) {
            SHLog.e("getParamCnfValuebyKey " + assetFile + ": " + e.getMessage());
        }
        return "";
    }

    public static String GetApplicationMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Numeric meta-data is turned into text, e.g. 100 gives "100"; a missing key gives "".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            SHLog.e("GetApplicationMetaData: " + e.getMessage());
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never null: callers get "" instead.
        return id == null ? "" : id;
    }

    //11位手机号码
    public static boolean isPhoneNumber(String phone) {
        // Exactly 11 digits starting with 1; spaces or a leading + fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isLetterOrDigit(String str) {
        // Empty text fails: at least one ASCII letter or digit is needed.
        return str != null && str.matches("[A-Za-z0-9]+");
    }

    public static String toURLEncoded(String str) {
        try {
            // Form encoding: a space becomes "+", a comma "%2C".
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            // On any failure, null input included, the text comes back unencoded.
            return str;
        }
    }

    public static String getBase64(String str) {
        return Base64.encodeToString(str.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getSharedPreferences(Context context, String spName, String key) {
        // A missing key gives "".
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean getSharedPreferencesBoolean(Context context, String spName, String key) {
        // A missing key gives false.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        startActivity(context, cls, bundle, 0);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle, int flags) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        // setFlags replaces all flags, so pass every needed flag in flags.
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int flags, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setFlags(flags);
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean checkApkExist(Context context, String packageName) {
        // An empty name counts as not installed.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
