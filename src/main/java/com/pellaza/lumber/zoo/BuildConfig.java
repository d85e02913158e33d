package com.pellaza.lumber.zoo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pellaza.lumber.zoo";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final int VERSION_CODE = 1789430877;
  // Field from default config.
  public static final String VERSION_NAME = "0.1.4";
}
