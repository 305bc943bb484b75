package com.prilaren.instories.config;

/**
 * Build switches. Debug builds fetch from the fixed test hosts named in the code; release builds
 * (this one) go through CdnResManager.
 */
public class AppConfig {

    private static final boolean DEBUG = false;
    private static final boolean DEBUG_SERVER = false;

    public static boolean isDebug() {
        return DEBUG;
    }

    public static boolean isDebugServer() {
        return DEBUG_SERVER;
    }
}
