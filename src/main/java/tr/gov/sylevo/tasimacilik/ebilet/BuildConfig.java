package tr.gov.sylevo.tasimacilik.ebilet;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tr.gov.sylevo.tasimacilik";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 260;
  public static final String VERSION_NAME = "2.4.8";
}
