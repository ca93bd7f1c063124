package com.quavedor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences操作类
 *
 */
public class PreferenceUtil
{
	/**
	 * 文件名称
	 */
	public static String SP_NAME = "TrineaAndroidCommon";

	/**
	 * 获得一个boolean类型的值
	 * @param ctx Context
	 * @param key key
	 * @param defValue 默认值
	 * @return boolean
	 */
	public static boolean getBoolean(Context ctx, String key, boolean defValue)
	{
		// Every getter and setter uses this one private file; renaming SP_NAME hides all earlier
		// values.
		SharedPreferences settings = ctx.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		// Reading a key stored as another type throws ClassCastException.
		return settings.getBoolean(key, defValue);
	}

	/**
	 * 获得一个boolean类型的值,默认值为false
	 * @param ctx Context
	 * @param key key
	 * @return boolean
	 */
	public static boolean getBoolean(Context ctx, String key)
	{
		// An absent key returns false.
		return getBoolean(ctx, key, false);
	}

	/**
	 * 获得一个float类型的值
	 * @param ctx Context
	 * @param key key
	 * @param defValue 默认值
	 * @return float
	 */
	public static float getFloat(Context ctx, String key, float defValue)
	{
		SharedPreferences settings = ctx.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		return settings.getFloat(key, defValue);
	}

	/**
	 * 获得一个float类型的值，默认值为-1
	 * @param ctx Context
	 * @param key key
	 * @return float
	 */
	public static float getFloat(Context ctx, String key)
	{
		// The int -1 widens to -1.0f, so a stored -1 and a missing key look the same.
		return getFloat(ctx, key, -1);
	}

	/**
	 * 获得一个int类型的值
	 * @param ctx Context
	 * @param key key
	 * @param defValue 默认值
	 * @return int
	 */
	public static int getInt(Context ctx, String key, int defValue)
	{
		SharedPreferences settings = ctx.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		return settings.getInt(key, defValue);
	}

	/**
	 * 获得一个int类型的值，默认值为-1
	 * @param ctx Context
	 * @param key key
	 * @return int
	 */
	public static int getInt(Context ctx, String key)
	{
		// A missing key and a stored -1 are indistinguishable here.
		return getInt(ctx, key, -1);
	}

	/**
	 * 获得一个long类型的值
	 * @param ctx Context
	 * @param key key
	 * @param defValue 默认值
	 * @return long
	 */
	public static long getLong(Context ctx, String key, long defValue)
	{
		SharedPreferences settings = ctx.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		return settings.getLong(key, defValue);
	}

	/**
	 * 获得一个long类型的值,默认值为-1
	 * @param ctx Context
	 * @param key key
	 * @return long
	 */
	public static long getLong(Context ctx, String key)
	{
		// As with getInt, -1 marks a missing key and a stored -1 alike.
		return getLong(ctx, key, -1);
	}

	/**
	 * 获得一个String类型的值
	 * @param ctx Context
	 * @param key key
	 * @param defValue 默认值
	 * @return String
	 */
	public static String getString(Context ctx, String key, String defValue)
	{
		SharedPreferences settings = ctx.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		return settings.getString(key, defValue);
	}

	/**
	 * 获得一个String类型的值，默认值为null
	 * @param ctx Context
	 * @param key String
	 * @return String
	 */
	public static String getString(Context ctx, String key)
	{
		// A missing key returns null, so callers must check before use.
		return getString(ctx, key, null);
	}

	/**
	 * 设置一个boolean类型的值
	 * @param ctx Context
	 * @param key String
	 * @param value boolean
	 */
	public static boolean putBoolean(Context ctx, String key, boolean value)
	{
		// Setters open the same file; commit writes synchronously on the calling thread.
		SharedPreferences settings = ctx.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		// Returns false if the write failed; the value may still be in memory.
		return editor.commit();
	}

	/**
	 * 设置一个float类型的值
	 * @param ctx Context
	 * @param key String
	 * @param value float
	 */
	public static boolean putFloat(Context ctx, String key, float value)
	{
		SharedPreferences settings = ctx.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, value);
		return editor.commit();
	}

	/**
	 * 设置一个int类型的值
	 * @param ctx Context
	 * @param key String
	 * @param value int
	 */
	public static boolean putInt(Context ctx, String key, int value)
	{
		SharedPreferences settings = ctx.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	/**
	 * 设置一个long类型的值
	 * @param ctx Context
	 * @param key String
	 * @param value long
	 */
	public static boolean putLong(Context ctx, String key, long value)
	{
		SharedPreferences settings = ctx.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	/**
	 * 设置一个String类型的值
	 * @param ctx Context
	 * @param key String
	 * @param value String
	 */
	public static boolean putString(Context ctx, String key, String value)
	{
		SharedPreferences settings = ctx.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// A null value removes the key.
		return editor.commit();
	}
}
