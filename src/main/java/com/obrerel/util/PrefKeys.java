package com.obrerel.util;

/** Preference keys shared by the device identifier helpers. */
public final class PrefKeys {
    /** The advertising id that AdvertisingIdUtil caches and DeviceIdentifiers reads. */
    public static final String CACHED_EXTRA_ID = "cached_extra_id";

    private PrefKeys() {
    }
}
