package si.welvevio.time;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig
{
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "si.welvevio.time";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.30.3";
    public static final int VERSION_CODE = 20;
}
