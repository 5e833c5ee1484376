/*
 * Builds hyphen-free random identifiers from a random UUID, optionally prefixed with an id in hex.
 */
package com.bradalia.http810.crypto;

import java.util.UUID;

public class UUIDUtil {

    private static String trim(String name)
    {
        return name.replace("-", "");
    }

    public static String next(int id) {
        UUID uuid = UUID.randomUUID();
        // An id of 255 gives "000000ff" followed by the 32 UUID hex digits, 40 characters in all.
        return trim(String.format("%08x-", id) + uuid.toString());
    }

    public static String random() {
        UUID uuid = UUID.randomUUID();
        return trim(uuid.toString());
    }
}
