package com.ixriza.sdk.report.adjust;

/**
 * Build-time constants for this library module. DEBUG is always false and BUILD_TYPE is release.
 */
public final class AdjustBuildConfig {
  /** This module's library (static dependency) package name. */
  public static final String LIBRARY_PACKAGE_NAME = "com.ixriza.sdk.report.adjust";
  /** @deprecated This module's package name: use LIBRARY_PACKAGE_NAME */
  @Deprecated
  public static final String LEGACY_PACKAGE_NAME = "com.ixriza.sdk.report.adjust";
  public static final boolean DEBUG = false;

  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "5.1.100";

}
