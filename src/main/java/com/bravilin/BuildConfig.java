package com.bravilin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.bravilin.qliq";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "gplay";

  public static final int VERSION_CODE = 155;

  public static final String VERSION_NAME = "4.0.5";

  public static final String PRIVACY_POLICY_URL = "https://www.company.example/app-privacy-policy/";

  public static final boolean ALWAYS_USE_SQL_CIPHER = true;
}
