package com.elvitix.hlkradartool;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elvitix.hlkradartool";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 101226;
  public static final String VERSION_NAME = "1.6.18";
}
