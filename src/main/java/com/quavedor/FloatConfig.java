/*
 * Holds floating-view state in static fields shared by the whole process: a controller, an open
 * flag, an int flag and a URL list, each with a plain getter and setter.
 */
package com.quavedor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatConfig
{
  private static com.quavedor.floatingView.FloatingViewController CONTROLLER;
  private static boolean isOpenFloat;
  private static int isOnFloat;
  private static List<String> URLLIST;

  public static com.quavedor.floatingView.FloatingViewController getCONTROLLER() {
    return CONTROLLER;
  }

  public static int getIsOnFloat() {
    return isOnFloat;
  }

  public static boolean getIsOpenFloat() {
    return isOpenFloat;
  }

  /**
   * Reads title, id and url from a JSON object. optString gives "" for a missing key, and text
   * that is not a JSON object leaves the map empty.
   */
  public static Map<String, String> getJsonData(String jsonData) {
    Map<String, String> map = new HashMap<>();
    try {
      JSONObject obj = new JSONObject(jsonData);
      map.put("title", obj.optString("title"));
      map.put("id", obj.optString("id"));
      map.put("url", obj.optString("url"));
    } catch (JSONException e) {
      e.printStackTrace();
    } 
    return map;
  }

  public static List<String> getURLLIST() {
    return URLLIST;
  }

  public static void setCONTROLLER(com.quavedor.floatingView.FloatingViewController controller) {
    CONTROLLER = controller;
  }

  public static void setIsOnFloat(int isOnFloat) {
    FloatConfig.isOnFloat = isOnFloat;
  }

  public static void setIsOpenFloat(boolean isOpenFloat) {
    FloatConfig.isOpenFloat = isOpenFloat;
  }

  public static void setURLLIST(List<String> URLLIST) {
    FloatConfig.URLLIST = URLLIST;
  }
}
