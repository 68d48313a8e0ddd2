package com.briveno;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.briveno";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "floor_web";
  public static final int VERSION_CODE = 20141497;
  public static final String VERSION_NAME = "4.3.0.5";
}
