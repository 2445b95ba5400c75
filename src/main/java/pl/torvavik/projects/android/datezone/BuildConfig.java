package pl.torvavik.projects.android.datezone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "place.datezone.lite.v1";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lite";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "1.0.68 lite.v1 25882";
}
