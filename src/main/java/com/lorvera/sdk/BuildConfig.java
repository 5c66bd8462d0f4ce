package com.lorvera.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lorvera.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "5.4.0";
  public static final int BUILD_VERSION = 15;
}
