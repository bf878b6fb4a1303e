package jp.co.obraria.appli.android.vas.ja;

/** 
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.obraria.appli.android.vas.ja";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.7.0";
  public static final int VERSION_CODE = 2700002;
}
