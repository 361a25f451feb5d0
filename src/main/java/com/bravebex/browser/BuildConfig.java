package com.bravebex.browser;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    @Deprecated
    public static final String APPLICATION_ID = "com.bravebex.browser";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 409011;
    public static final String VERSION_NAME = "4.9.11";
    public static final boolean CHROMIUM_SINGLE_PROCESS = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.bravebex.browser";
}
