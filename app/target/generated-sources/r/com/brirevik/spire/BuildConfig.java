package com.brirevik.spire;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.brirevik.spire";
  public static final String BUILD_VARIANT = "release";
}
