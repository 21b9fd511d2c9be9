package com.ads;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jym.ssdldol2.huawei";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "withAd";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "1.0.8";
  public static final boolean IS_TEST = false;
  public static final boolean USE_TESTID = false;
  public static final String HW_AD_S_ID = "";
  public static final String HW_AD_B_ID = "";
  public static final String HW_AD_I_ID = "";
  public static final String HW_AD_V_ID = "";
  public static final String HW_AD_N_ID = "";
}
