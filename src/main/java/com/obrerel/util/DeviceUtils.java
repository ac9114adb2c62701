package com.obrerel.util;

/**
 * The experiment ("taichi") version and position that events carry in their extJson as tvn and
 * tcn. This app is in no experiment, so both stay 0 until something sets them.
 */
public final class DeviceUtils {

    private static int tvn;
    private static int tcn;

    private DeviceUtils() {
    }

    public static int getTvn() {
        return tvn;
    }

    public static int getTcn() {
        return tcn;
    }
}
