package com.welderia.milatia;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.hitachi.milatia";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "hitachi";
    public static final int VERSION_CODE = 510000006;
    public static final String VERSION_NAME = "5.10.6";
}
