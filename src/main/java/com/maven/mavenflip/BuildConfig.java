package com.maven.mavenflip;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.oliberaldigital";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oliberalbelem";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "27";
  public static final java.util.Date buildTime = new java.util.Date(1756490505572L);
}
