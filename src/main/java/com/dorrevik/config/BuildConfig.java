package com.dorrevik.config;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.dorrevik.shell";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 492;
    public static final String VERSION_NAME = "4.9.2";
    public static final String BUILD_NUMBER = "104";
    public static final String LIB_VERSION_NAME = "1.0.4";
}
