package com.sdk.thirdproject;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.sdk.thirdproject";
  public static final String BUILD_TYPE = "debug";
  // Field from default config.
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
