/*
 * Helpers for Android runtime permissions. getDangerPermissions keeps the manifest-requested
 * permissions that appear in the fixed dangerPermissions list. Both requestPermission overloads
 * share one "RequestPermission" flag stored through PreferenceUtil. Once either overload has set
 * it, both return at once, and they only prompt on API 23 and above. checkSelfPermission,
 * shouldShowRequestPermissionRationale and requestPermissions call support-library ActivityCompat
 * by reflection under the given method name. When reflection fails they fall back to a
 * PackageManager result, to false, or to the platform call. closeAndroidPDialog uses reflection on
 * Android 9 and later to mark the hidden-API warning as already shown.
 */
package com.quavedor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.quavedor.util.SHLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    /**
     * 判断安卓权限并申请调用的方法
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO,                      // 麦克风权限
            Manifest.permission.GET_ACCOUNTS,                      // 获取账号权限
            Manifest.permission.READ_PHONE_STATE,                  // 手机信息
            Manifest.permission.CALL_PHONE,                        // 打电话
            Manifest.permission.CAMERA,                            // 相机
            Manifest.permission.ACCESS_FINE_LOCATION,              // 地图精确定位
            Manifest.permission.ACCESS_COARSE_LOCATION,            // 地图粗略定位
            Manifest.permission.READ_EXTERNAL_STORAGE,                // 读文件权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,               // 存储卡读写
    };

    /**
     * A permission counts as dangerous only if it equals one of these entries exactly.
     */
    private static String[] dangerPermissions = { Manifest.permission.READ_CALENDAR
            , Manifest.permission.WRITE_CALENDAR
            , Manifest.permission.CAMERA
            , Manifest.permission.READ_CONTACTS
            , Manifest.permission.WRITE_CONTACTS
            , Manifest.permission.GET_ACCOUNTS
            , Manifest.permission.ACCESS_FINE_LOCATION
            , Manifest.permission.ACCESS_COARSE_LOCATION
            , Manifest.permission.RECORD_AUDIO
            , Manifest.permission.READ_PHONE_STATE
            , Manifest.permission.CALL_PHONE
            , Manifest.permission.READ_CALL_LOG
            , Manifest.permission.WRITE_CALL_LOG
            , "android.permission.ADD_VOICEMAIL"
            , Manifest.permission.USE_SIP
            , Manifest.permission.PROCESS_OUTGOING_CALLS
            , Manifest.permission.BODY_SENSORS
            , Manifest.permission.SEND_SMS
            , Manifest.permission.RECEIVE_SMS
            , Manifest.permission.READ_SMS
            , Manifest.permission.RECEIVE_WAP_PUSH
            , Manifest.permission.RECEIVE_MMS
            , Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * 判断是否为特殊权限
     */
	private static boolean isDangerPermission(String permission) {
        // Each call does a linear search over a list view of the array.
        List<String> list = Arrays.asList(dangerPermissions);
        return list.contains(permission);
	}

    /**
     * 获取特殊权限
     */
    public static String[] getDangerPermissions(Context context) {
        // Returns the matches in manifest order. The result is an empty array when nothing matches
        // or the package lookup fails.
        String[] requestedPermissions = getRequestedPermissions(context);
        //noinspection CollectionWithoutInitialCapacity
        List<String> dangerList = new ArrayList<>();
        for (int i = 0; i < requestedPermissions.length; i++) {
            if (isDangerPermission(requestedPermissions[i])) {
                dangerList.add(requestedPermissions[i]);
            }
        }
        // The array is sized exactly, so toArray fills and returns temp itself.
        String[] temp = new String[dangerList.size()];
        return dangerList.toArray(temp);
    }

	public static List<PermissionInfo> getPermissionInfo(Context context) {
		//noinspection CollectionWithoutInitialCapacity
        List<PermissionInfo> permissionInfos = new ArrayList<>();
		PackageManager pm = context.getPackageManager();
		String[] permissions;
		try {
			permissions = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;

			if (permissions != null) {
				for (String permission : permissions) {
					try {
						permissionInfos.add(context.getPackageManager()
								.getPermissionInfo(permission, 0));
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (NameNotFoundException e) {

			e.printStackTrace();
		}

		return permissionInfos;
	}

	/**
	 * 是否拥有了所有权限
	 */
	public static boolean hasAllPermissionsGranted(int[] grantResults) {

		// An empty array returns true, and any single DENIED entry returns false.
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

    /**
     * 申请权限（安卓6.0以及以上才会调用）
     */
	public static void requestPermission(Activity activity, String[] permissions) {
        // The flag is set before the version check, so the one-time guard is used up even on
        // devices below API 23.
        if (PreferenceUtil.getBoolean(activity,"RequestPermission")){
            return;
        }
        PreferenceUtil.putBoolean(activity,"RequestPermission",true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 需要申请权限
            for (String name : permissions) {
                int permission = activity.getPackageManager().checkPermission(name, activity.getPackageName());
                // As soon as one permission is not granted, the whole array is requested in one
                // call with request code 0. If all are already granted, nothing is requested.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(permissions,0);
                    return;
                }
            }
        }
    }

    public static int checkSelfPermission(Activity activity, String permission,String methodName) {
        // Starts with the PackageManager result, which ActivityCompat's answer replaces if
        // reflection succeeds. The static method is invoked through a new instance. Either way the
        // boxed value is turned back into an int through its string form.
        Object result = activity.getPackageManager().checkPermission(permission, activity.getPackageName());
        try {
            Class<?> aClass = Class.forName("android.support.v4.app.ActivityCompat");
            Object o = aClass.newInstance();
            Method method = aClass.getMethod(methodName,Context.class,String.class);
            result = method.invoke(o,activity,permission);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return Integer.valueOf(result.toString());
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission,String methodName) {
        // Stays false when the support class or method cannot be reached.
        Object result = false;
        try {
            Class<?> aClass = Class.forName("android.support.v4.app.ActivityCompat");
            Object o = aClass.newInstance();
            Method method = aClass.getMethod(methodName,Activity.class,String.class);
            result = method.invoke(o,activity,permission);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return Boolean.parseBoolean(result.toString());
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode,String methodName) {
        // Returns after a successful reflective call. Any listed reflection failure falls through
        // to Activity.requestPermissions, which needs API 23.
        try {
            Class<?> aClass = Class.forName("android.support.v4.app.ActivityCompat");
            Object o = aClass.newInstance();
            Method method = aClass.getMethod(methodName,Activity.class,String[].class,int.class);
            method.invoke(o,activity,permissions,requestCode);
            return;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        activity.requestPermissions(permissions, requestCode);
    }

	private static String[] getRequestedPermissions(Context context) {
		PackageManager pm = context.getPackageManager();
		// Starts as an empty array, so callers get no null when the lookup fails or the manifest
		// requests nothing.
		String[] permissions = new String[] {};
		try {
			String[] requestedPermissions = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;

			if (requestedPermissions != null) {
				permissions = new String[requestedPermissions.length];
				for (int i = 0; i < requestedPermissions.length; i++) {
					permissions[i] = requestedPermissions[i];
				}
			}
		} catch (NameNotFoundException e) {

			e.printStackTrace();
		}
		return permissions;
	}

    public static void requestPermission(Activity activity, int requestCode){
        // 如果已经调用过权限申请了，则不再申请了
        if (PreferenceUtil.getBoolean(activity,"RequestPermission")){
            return;
        }
        PreferenceUtil.putBoolean(activity,"RequestPermission",true);

		if (activity == null) {
			return ;
		}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // requestCode is both the index into requiredPermissions and the code reported back to
            // the activity. For example, 4 requests CAMERA with code 4. The array runs from 0
            // RECORD_AUDIO to 8 WRITE_EXTERNAL_STORAGE, and a code outside 0–8 throws here, before
            // the try.
            String permission = requiredPermissions[requestCode];
            try {
                //然后通过一个函数来申请
                if (!(checkSelfPermission(activity, permission,"checkSelfPermission") == PackageManager.PERMISSION_GRANTED)) {
                    SHLog.i("ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
                    // 之前申请过，并且用户点了“禁止”，以后，加了一句话，说不再问，那么shouldShowRequestPermissionRationale将会返回false。
                    if (shouldShowRequestPermissionRationale(activity, permission,"shouldShowRequestPermissionRationale")) {
                        SHLog.i("requestPermission shouldShowRequestPermissionRationale");
                        // 此处可以弹出一个对话框，onRequestPermissionsResult方法里处理对应的resultCode
                        requestPermissions(activity, new String[]{requiredPermissions[requestCode]},requestCode,"requestPermissions");
                    } else {
                        // 申请权限
                        requestPermissions(activity, new String[]{requiredPermissions[requestCode]},requestCode,"requestPermissions");
                    }

                }else{
                    SHLog.i("ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
                }
            } catch (RuntimeException e) {
                // A RuntimeException from the helpers, such as a NumberFormatException from
                // parsing, is logged and swallowed.
                SHLog.i("RuntimeException:"+e.getMessage());
            }
        }
    }

    public static void closeAndroidPDialog(){
        // Does nothing below API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        try {
            Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Gets the current ActivityThread from its static currentActivityThread and sets its
            // mHiddenApiWarningShown field to true. Any failure is printed and ignored.
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
