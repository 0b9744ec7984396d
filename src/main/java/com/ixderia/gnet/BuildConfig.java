package com.ixderia.gnet;

import java.util.Date;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.acme.DR760";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "acmedr760";
    public static final int VERSION_CODE = 63;
    public static final String VERSION_NAME = "2.2.0";
    public static final String OEM = "ACMEDR760";
    public static final Date BUILD_TIME = new Date(1626153745701L);
}
