package see.rfid.antifake;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "see.rfid.antifake";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "3.1";
  public static final boolean LOG_DEBUG = false;
}
