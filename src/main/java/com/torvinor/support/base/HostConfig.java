package com.torvinor.support.base;

/**
 * The game's environment and the one server address setting (the host's meta-data
 * {@code combo_server}) that every request of the SDK goes to.
 */
public class HostConfig {
    private static volatile int env;
    private static volatile String server = "";

    public static void setEnv(int value) {
        env = value;
    }

    public static Object getEnv() {
        return env;
    }

    /**
     * Environments 6 and 7 are the development ones.
     */
    public static boolean isDev() {
        return env == 6 || env == 7;
    }

    public static void setServer(String value) {
        server = value == null ? "" : value;
    }

    public static String server() {
        return server;
    }
}
