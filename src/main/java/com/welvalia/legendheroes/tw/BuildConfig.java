package com.welvalia.legendheroes.tw;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.garvitia.android.DH";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "garvitia";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
