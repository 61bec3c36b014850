package com.ixriza.sdk.portrait;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.ixriza.sdk.portrait";
  @Deprecated
  public static final String LIBRARY_PACKAGE_NAME = BuildConfig.APPLICATION_ID;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "5.0.000";
}
