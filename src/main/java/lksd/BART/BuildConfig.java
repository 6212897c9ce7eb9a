package lksd.BART;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "sindhi.ruhani.khazano";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "SindhiRuhaniKhazano";
  public static final int VERSION_CODE = 122;
  public static final String VERSION_NAME = "1.5";
}
