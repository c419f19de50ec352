package com.dorvevik;

// Build configuration constants.
public final class BuildConfig {
  /**
   * Release build constants; the debug flag and the logging switch are both off.
   */
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorvevik";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wandoujia";
  public static final int VERSION_CODE = 309;
  public static final String VERSION_NAME = "3.0.9";
  public static final boolean ENABLE_LOG = false;
}
