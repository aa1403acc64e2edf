package com.example.postinglibraryDELL;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  @Deprecated
  public static final String APPLICATION_ID = "com.example.postinglibraryDELL";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Field from the library project or its dependencies.
  public static final String LIBRARY_PACKAGE_NAME = "com.example.postinglibraryDELL";
}
