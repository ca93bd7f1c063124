/*
 * Process-wide static store for floating-button state: a controller, an open flag, an int on-flag
 * and a URL list. These are exposed through plain getters and setters. getJsonData turns a JSON
 * string into a map of its title, id and url.
 */
package com.quavedor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.quavedor.floatingView.FloatingViewController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮按钮的全局配置
 */
public class FloatingConfig {
	
	//悬浮按钮
	private static FloatingViewController controller;
	private static boolean isOpenFloat;
	private static int isOnFloat;
	private static List<String> urlList;
	
	public static FloatingViewController getCONTROLLER() {
		return controller;
	}
	public static int getIsOnFloat() {
		return isOnFloat;
	}
	public static boolean getIsOpenFloat() {
		return isOpenFloat;
	}
	
	// 解析返回的悬浮按钮 以及 Url数据
		public static Map<String, String> getJsonData(String jsonData){
			// The keys title, id and url are always set, and optString gives "" for a missing key.
			// Text that is not valid JSON throws before any put, so an empty map is returned.
			Map<String, String> map=new HashMap<String, String>();
			try {
				JSONObject json=new JSONObject(jsonData);
				map.put("title", json.optString("title"));
				map.put("id", json.optString("id"));
				map.put("url", json.optString("url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return map;
		}
		
		
		public static List<String> getURLLIST() {
			return urlList;
		}
		public static void setCONTROLLER(FloatingViewController controller) {
			FloatingConfig.controller = controller;
		}
		public static void setIsOnFloat(int isOnFloat) {
			FloatingConfig.isOnFloat = isOnFloat;
		}
		public static void setIsOpenFloat(boolean isOpenFloat) {
			FloatingConfig.isOpenFloat = isOpenFloat;
		}
		public static void setURLLIST(List<String> urlList) {
			FloatingConfig.urlList = urlList;
		}
	
	
}
