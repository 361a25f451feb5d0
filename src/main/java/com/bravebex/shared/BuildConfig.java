package com.bravebex.shared;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.bravebex.shared";
  public static final String LIBRARY_PACKAGE_NAME = "com.bravebex.shared";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "daydreamProductionArm64-v8a";
  public static final int VERSION_CODE = 5130721;
  public static final String VERSION_NAME = "5.13.7.2.1";
}
