package kr.co.sysavan.kidscoloringfun_android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "kr.co.sysavan.kidscoloringfun_android_googlemarket";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "34";
  public static final int VERSION_CODE = 3400;
}
