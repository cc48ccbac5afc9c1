package ru.zalrotix.mc;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "ru.zalrotix.mc";
  public static final String BUILD_TYPE = "debug";
}
