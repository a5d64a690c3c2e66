package com.zalnenor.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.campuscash.kentwired";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kentwired";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "2.1";
}
