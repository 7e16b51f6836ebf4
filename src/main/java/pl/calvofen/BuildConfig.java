package pl.calvofen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "pl.presspublica.bbwp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bloomberg";
  public static final int VERSION_CODE = 11000036;
  public static final String VERSION_NAME = "2.7.13";
}
