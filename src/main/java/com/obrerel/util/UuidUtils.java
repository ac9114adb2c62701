package com.obrerel.util;

import java.util.UUID;

/** Random ids, such as the event session id. */
public final class UuidUtils {

    private UuidUtils() {
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
