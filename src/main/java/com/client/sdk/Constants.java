package com.client.sdk;

/**
 * 常量定义类
 *
 */
public class Constants {
    /**
     * Static, so one value is shared by the whole process rather than held per instance.
     */
    public static boolean isLoginedGame = false;
    public String package_code;
}
