package belroria.mywifi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "belroria.mywifi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "DEFAULT";
  public static final int VERSION_CODE = 43;
  public static final String VERSION_NAME = "2.0.9";
}
