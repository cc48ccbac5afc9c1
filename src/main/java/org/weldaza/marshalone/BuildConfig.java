package org.weldaza.marshalone;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "org.weldaza.marshalone";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "api19";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "4.5.1";
}
