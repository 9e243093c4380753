package com.renvelio.mfb.course;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvelio.mfb.course";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 49016;
  public static final String VERSION_NAME = "1.0.9";
}
