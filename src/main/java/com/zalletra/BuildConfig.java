package com.zalletra;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xtourmaker.myfriends";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "B2BApp";
  public static final int VERSION_CODE = 860;
  public static final String VERSION_NAME = "2.2.0";
  public static final boolean PRE_DOWNLOAD_AUDIOS = Boolean.parseBoolean("false");
  public static final boolean allowCustomerSet = Boolean.parseBoolean("false");
  public static final boolean NOTIFY_EVERY_INSIDE = Boolean.parseBoolean("false");
  public static final String GIT = "0aa416af7";
  public static final int APPID = 998;
  public static final int SOURCE_VERSION = 860;
  public static final String CustomerId = "YOUR_CUSTOMER_ID";
  public static final String ANALYTICS = "YOUR_ANALYTICS_ID";
  public static final boolean PROD = Boolean.parseBoolean("true");
  public static final boolean IS_GUEST_APP = false;
  public static final boolean IS_B2B = true;
}
